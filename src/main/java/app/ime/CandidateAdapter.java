/*
 * Shows a list of strings in a RecyclerView, inflating every row from one layout resource fixed at
 * construction and putting the string in that row's TextView. The same layout id decides what a
 * tap does. Emoticon category rows switch the keyboard to that category index and move the
 * highlight. Emoticon content rows commit the tapped text through the keyboard. Rows from any
 * other layout get a listener that does nothing.
 */
package app.ime;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihmeng.urkeyboard.R;
import com.zhihmeng.urkeyboard.SoftKeyboard;

import java.util.ArrayList;

public class CandidateAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList items;

    private int layoutResId;
    private SoftKeyboard keyboard;
    /**
     * Index of the highlighted category row; it starts at 0, so the first row is highlighted until
     * another one is tapped.
     */
    private int selectedPosition;

    public CandidateAdapter(Context context, ArrayList list, int layoutResId, SoftKeyboard keyboard){
        this.context = context;
        this.items = list;
        this.layoutResId = layoutResId;
        this.keyboard = keyboard;
    }


    @Override
    public int getItemCount() {
       return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindItem((ItemHolder) holder, position);
    }

    public void bindItem(ItemHolder holder, final int position){
        final String item = (String)this.items.get(position);
        holder.textView.setText(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (layoutResId){
                    case R.layout.emoticon_category_row_layout:
                    case R.layout.emoticon_category_row_layout_night:
                        keyboard.setMode(keyboard.getMode(), position);
                        selectedPosition = position;
                        // Rebinds every row so the old highlight is cleared and the new one is
                        // drawn.
                        notifyDataSetChanged();
                        break;
                    case R.layout.emoticon_content_row_layout:
                    case R.layout.emoticon_content_row_layout_night:
                        keyboard.commitCandidate(item);
                        break;
                }
            }
        });
        // Only the day category layout gets the highlight; night category rows are never given a
        // background color here.
        if(layoutResId==R.layout.emoticon_category_row_layout) {
            int background = selectedPosition ==position? ContextCompat.getColor(context, R.color.key_background) : Color.WHITE;
            holder.itemView.setBackgroundColor(background);
        }
    }



    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ItemHolder(view);
    }

    public class ItemHolder extends RecyclerView.ViewHolder{
        TextView textView;
        public ItemHolder(View itemView) {
            super(itemView);
            // The row layout must contain a TextView with the id content, since bindItem calls
            // setText on it.
            textView = itemView.findViewById(R.id.content);
        }
    }

}
