package com.soltavel.colorcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soltavel.colorcontrol.tutorial.Welcome;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the .db backups in the external storage directory, where DatabaseBackup.exportDb writes
 * them. Picking one replaces the database with it and returns Welcome.IMPORT_SUCCESSFUL. With no
 * backups the list is empty and Back leaves without a result.
 */
public class ActivityImportDatabaseFileListView extends Activity {
	private ArrayList<File> databaseFiles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Import Database");

		databaseFiles = findDatabaseFiles();
		ArrayList<String> fileNames = new ArrayList<String>();
		for (File file : databaseFiles) {
			fileNames.add(file.getName());
		}

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes databaseFiles, because the names were added in the same order.
				DatabaseBackup.restoreDb(databaseFiles.get(position), ActivityImportDatabaseFileListView.this);
				// A new shared helper, so later getDatabaseHelper calls open the restored file.
				((GlobalState) getApplication()).reloadDatabase();
				setResult(Welcome.IMPORT_SUCCESSFUL);
				finish();
			}
		});
		setContentView(listView);
	}

	/**
	 * The .db files directly in the external storage directory, sorted by name. listFiles() gives
	 * null when the directory cannot be read, which counts as no files.
	 */
	private ArrayList<File> findDatabaseFiles() {
		ArrayList<File> files = new ArrayList<File>();
		File[] allFiles = Environment.getExternalStorageDirectory().listFiles();
		if (allFiles == null) {
			return files;
		}
		Arrays.sort(allFiles);
		for (File file : allFiles) {
			if (file.isFile() && file.getName().endsWith(".db")) {
				files.add(file);
			}
		}
		return files;
	}
}
