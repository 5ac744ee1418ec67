/*
 * Shows a dialog for browsing folders under the external storage root and reports the chosen
 * folder to a FolderSelectedListener. showExportDialog sets rootPath, currentPath and folderNames
 * before calling buildFolderDialog, which creates pathLabel and folderAdapter; refreshList relies
 * on all of these. Tapping a folder goes down a level, the back key goes up until the root is
 * reached, "Create Folder Here" makes a subfolder and moves into it, and "Export Here" passes
 * currentPath to the listener.
 */
package com.app.pokktsdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderPickerDialog {
	private FolderSelectedListener listener;

	private String rootPath;
	private String currentPath;

	private Context context;

	private ArrayAdapter<String> folderAdapter;
	/**
	 * The same list object backs folderAdapter, so refreshList changes it in place rather than
	 * replacing it, and the adapter then shows the new contents.
	 */
	private List<String> folderNames;

	private TextView pathLabel;

	public interface FolderSelectedListener {
		public void onFolderSelected(String folderPath);
	}

	public FolderPickerDialog(Context context, FolderSelectedListener listener) {
		this.context = context;
		this.listener = listener;
	}	

	/**
	 * Builds a dialog with a custom title made of the path label and a create-folder button, plus
	 * a single-choice list of names that calls listener with the tapped index. It also stores
	 * pathLabel and folderAdapter in fields for later refreshes.
	 */
	@SuppressWarnings("deprecation")
	private AlertDialog.Builder buildFolderDialog(String title, List<String> names,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);

		pathLabel = new TextView(context);
		pathLabel.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		pathLabel.setTextAppearance(context,
				android.R.style.TextAppearance_Large);
		pathLabel.setTextColor(Color.BLUE);
		pathLabel.setGravity(Gravity.CENTER);
		pathLabel.setText(title);

		Button createFolderButton = new Button(context);
		createFolderButton.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		createFolderButton.setText("Create Folder Here");
		createFolderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final EditText editText = new EditText(context);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("New Folder Name").setView(editText)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String newDir = editText.getText()
												.toString();
										// The new folder is made directly under currentPath, and
										// only on success does the dialog move into it and reload
										// the list.
										if (createFolder(currentPath + "/"
												+ newDir)) {
											// navigate into the new dir...
											currentPath += "/" + newDir;
											refreshList();
										} else {
											Logger.e("Failed to create '"
													+ newDir + "' folder");
										}
									}
								}).setNegativeButton("Cancel", null).show();
			}
		});

		titleLayout.addView(pathLabel);
		titleLayout.addView(createFolderButton);
		builder.setCustomTitle(titleLayout);

		// Create the adapter to hold the list view
		folderAdapter = createFolderAdapter(names);

		// -1 means no list item starts out selected.
		builder.setSingleChoiceItems(folderAdapter, -1, listener);
		builder.setCancelable(false);

		return builder;
	}

	private ArrayAdapter<String> createFolderAdapter(List<String> names) {
		return new ArrayAdapter<String>(context,
				android.R.layout.select_dialog_item, android.R.id.text1, names) {
			// Row height is set to wrap content and ellipsizing is turned off, so long folder
			// names wrap instead of being cut off.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Use super class to create the View
				View v = super.getView(position, convertView, parent);
				if (v instanceof TextView) {
					// Enable list item (directory) text wrapping
					TextView tv = (TextView) v;
					tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					tv.setEllipsize(null);
				}
				return v;
			}
		};
	}

	/**
	 * Creates a single level with mkdir, so the parent must already exist. Returns false if the
	 * folder already exists or could not be created.
	 */
	private boolean createFolder(String folderPath) {
		boolean result = false;
		File dir = new File(folderPath);
		if (!dir.exists()) {
			result = dir.mkdir();
		}
		return result;
	}

	/**
	 * Returns the names of non-hidden subdirectories of mPath, sorted without regard to case. On
	 * an error it returns whatever names were collected before it, still sorted.
	 */
	private List<String> listSubfolders(String mPath) {
		List<String> result = new ArrayList<String>();
		try {
			File dir = new File(mPath);
			if (dir.exists() && dir.isDirectory()) {
				// All files and subdirectories
				File[] files = dir.listFiles();
				for (File file : files) {
					// Only need directories
					if (file.isDirectory()) {
						// If file is hidden ignore it
						if (!file.isHidden()) {
							result.add(file.getName());
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.e("Exception in getting files while exporting log ");
			Logger.printStackTrace(e);
		}
		// Sort the files alphabetically
		Collections.sort(result, new Comparator<String>() {
			public int compare(String string1, String string2) {
				return string1.compareToIgnoreCase(string2);
			}
		});
		return result;
	}

	/**
	 * Reloads the list for currentPath and shows that path in the title label.
	 */
	private void refreshList() {
		folderNames.clear();
		folderNames.addAll(listSubfolders(currentPath));
		pathLabel.setText(currentPath);
		folderAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts at the external storage root with symbolic links resolved; if that fails, nothing is
	 * shown.
	 */
	public void showExportDialog() {
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		try {
			rootPath = new File(rootPath).getCanonicalPath(); // Resolve symlinks
		} catch (IOException e) {
			Logger.e("Could not find sdcard directory");
			return;
		}

		currentPath = rootPath;
		folderNames = listSubfolders(rootPath);

		AlertDialog.Builder dialogBuilder = buildFolderDialog(rootPath, folderNames,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Appends the tapped name to the current path: tapping "Music" at
						// "/storage/x" moves to "/storage/x/Music".
						currentPath = currentPath + "/"
								+ ((AlertDialog) dialog).getListView()
										.getAdapter().getItem(item);
						refreshList();
					}
				});

		dialogBuilder.setPositiveButton("Export Here",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onFolderSelected(currentPath);
						}
					}
				}).setNegativeButton("Cancel", null);

		AlertDialog dialog = dialogBuilder.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Going up stops at rootPath; at the root, or for any other key, returning false
				// lets the dialog handle the key itself.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Back key pressed
					if (!currentPath.equals(rootPath)) {
						// Navigate back to an upper directory
						currentPath = new File(currentPath).getParent();
						refreshList();
						return true;
					}
				}
				// Let the dialog handle any other key event
				return false;
			}
		});
		dialog.show();
	}

}
