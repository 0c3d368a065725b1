/*
 * Directed graph over integer node ids whose edges each carry a SuggestionState, used to list
 * every path from node 0 to a target node and score each path. Each node maps to an
 * insertion-ordered map from destination node to edge state, so adding an edge twice between the
 * same pair keeps only the last state. Nodes must be added before any edge between them. Paths are
 * gathered by depth-first search into WordSetHolder objects, and computeWeights then turns each
 * holder's states into a score.
 */
package app.ime;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;

public final class Graph implements Iterable {
    private final LinkedHashMap nodes = new LinkedHashMap();

    public void addEdge(Integer from, Integer to, SuggestionState state) {
        if (nodes.containsKey(from) && this.nodes.containsKey(to)) {
            ((LinkedHashMap)nodes.get(from)).put(to, state);
        } else {
            throw new NoSuchElementException("Both nodes must be in the graph.");
        }
    }

    public boolean addNode(Integer node) {
        if (this.nodes.containsKey(node)) {
            return false;
        } else {
            this.nodes.put(node, new LinkedHashMap());
            return true;
        }
    }

    public void collectPaths(ArrayList paths, int target) {
        LinkedHashSet visited = new LinkedHashSet();

        // Each edge leaving node 0 starts its own search with an emptied visited set.
        for (Object edge : ((LinkedHashMap) nodes.get(0)).values()) {
            visited.clear();
            this.collectPathsFrom(paths, visited, (SuggestionState) edge, target);
        }

    }

    public LinkedHashMap getEdges(Integer node) {
        LinkedHashMap outMap = (LinkedHashMap)this.nodes.get(node);
        if (outMap == null) {
            throw new NoSuchElementException("Source node does not exist.");
        } else {
            return outMap;
        }
    }

    public void collectPathsFrom(ArrayList paths, LinkedHashSet visited, SuggestionState state, int target) {
        visited.add(new SuggestionState(state));
        // The search continues from the node named by the state's second id; getEdges throws if
        // that node was never added.
        Iterator edges = this.getEdges(state.getSecondId()).entrySet().iterator();

        while(edges.hasNext()) {
            Map.Entry edge = (Map.Entry)edges.next();
            // An edge is skipped when the set already contains its state, as judged by the set's
            // equality check.
            if (!visited.contains(edge.getValue())) {
                // Each branch gets its own copy of the visited states, so sibling branches never
                // see each other's states.
                LinkedHashSet copy = new LinkedHashSet();
                Iterator visitedStates = visited.iterator();

                while(visitedStates.hasNext()) {
                    SuggestionState visitedState = (SuggestionState)visitedStates.next();
                    copy.add(new SuggestionState(visitedState));
                }

                this.collectPathsFrom(paths, copy, (SuggestionState)edge.getValue(), target);
            }
        }

        // A path is recorded after its extensions are explored, holding every state from the root
        // edge down to this one.
        if (state.getSecondId() == target) {
            paths.add(new WordSetHolder(visited, 0));
        }

    }

    public void computeWeights(ArrayList paths) {
        Iterator holders = paths.iterator();

        while(holders.hasNext()) {
            WordSetHolder holder = (WordSetHolder)holders.next();
            int weight = holder.getCount();
            Iterator words = holder.getWords().iterator();

            int size;
            for(size = 0; words.hasNext(); ++size) {
                SuggestionState word = (SuggestionState)words.next();
                weight += word.getIndex();
            }

            // Score = starting count + sum of state indexes + number of states; for example, count
            // 0 with indexes 1 and 3 gives 0 + 4 + 2 = 6.
            holder.setCount(weight + size);
        }

    }

    @Override
    public Iterator iterator() {
        return this.nodes.keySet().iterator();
    }
}
