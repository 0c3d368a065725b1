/*
 * Checks how Graph turns edges into the paths that end at a given node and what weight
 * computeWeights gives each path.
 */
package app.ime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;

public class GraphTest {

    @Test
    public void everySplitIsAPathWeightedByIndexesAndWords() {
        Graph graph = new Graph();
        for (int i = 0; i <= 3; i++) {
            graph.addNode(i);
        }
        graph.addEdge(0, 1, new SuggestionState(0, 1, 2, new String[]{"a"}));
        graph.addEdge(1, 3, new SuggestionState(1, 3, 3, new String[]{"b"}));
        graph.addEdge(0, 3, new SuggestionState(0, 3, 0, new String[]{"c"}));
        graph.addEdge(1, 2, new SuggestionState(1, 2, 0, new String[]{"d"}));
        ArrayList paths = new ArrayList();
        graph.collectPaths(paths, 3);
        graph.computeWeights(paths);
        // Edge 1→2 never reaches node 3, so only 0→1→3 and 0→3 are collected; the first, with edge
        // values 2 and 3, weighs 7, and the lone edge with value 0 weighs 1.
        assertEquals(2, paths.size());
        assertEquals(7, (int) ((WordSetHolder) paths.get(0)).getCount());
        assertEquals(1, (int) ((WordSetHolder) paths.get(1)).getCount());
    }
}
