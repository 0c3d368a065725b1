/*
 * RecyclerView adapter that shows each string of items as a row in the given layout and, on tap,
 * asks for confirmation before passing that string to ImeSelectorActivity.loadIme.
 * onCreateViewHolder inflates layoutRes and wraps it in SuggestionViewHolder, which finds the
 * label view; bindSuggestion fills it and attaches the click handler.
 */
package app.ime;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zhihmeng.urkeyboard.ImeSelectorActivity;
import com.zhihmeng.urkeyboard.R;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter {
		private Context context;
		/**
		 * Held by reference, so changes by the caller show once the adapter is notified.
		 */
		private ArrayList items;
		private int layoutRes;
		private ImeSelectorActivity activity;
		public SuggestionAdapter(Context context, ArrayList items, int layoutRes, ImeSelectorActivity activity) {
			this.context = context;
			this.items = items;
			this.layoutRes = layoutRes;
			this.activity = activity;
		}
		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast holds because onCreateViewHolder only creates SuggestionViewHolder.
			bindSuggestion((SuggestionViewHolder) holder, position);
		}

		public class SuggestionViewHolder extends RecyclerView.ViewHolder {
			TextView label;
			public SuggestionViewHolder(View itemView) {
				super(itemView);
				label = itemView.findViewById(R.id.name);
			}
		}

		public void bindSuggestion(SuggestionViewHolder holder, int position) {
			final String label = (String) items.get(position);
			holder.label.setText(label);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog cannot be dismissed by tapping outside; the negative button only
					// closes it, and only the positive one loads the chosen label.
					new AlertDialog.Builder(context)
							.setMessage("確定載入"+label+"？").setCancelable(false)
							.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.loadIme(label);
								}
							}).setNegativeButton("取消", null).show();
				}
			});
		}

		@Override
		public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
			return new SuggestionViewHolder(view);
		}
	}
