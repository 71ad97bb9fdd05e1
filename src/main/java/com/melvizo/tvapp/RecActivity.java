/*
 * Lists the entries of the streambox/recordings folder on external storage and, when a row gains
 * selection, shows that recording's thumbnail, size in MB and date. onCreate builds a name array
 * from the folder listing once, and the selection listener rebuilds each path from that array by
 * position, so adapter order and array order must stay the same. Inside a recording folder, a .jpg
 * file gives the thumbnail and a .mkv file gives the size and date.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uflix.appv2.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecActivity extends Activity {

	public ListView listView;
	public TextView txtFileSize, txtFileDate;
	public ImageView imgThumb;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rec);

		listView = (ListView) findViewById(R.id.listView);
		imgThumb = (ImageView) findViewById(R.id.imgThumb);
		txtFileSize = (TextView) findViewById(R.id.txtFileSize);
		txtFileDate = (TextView) findViewById(R.id.txtFileDate);
		TextView txtFileDuration = (TextView) findViewById(R.id.txtFileDuration);

		// get files
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + "streambox/recordings");
	    File[] files = f.listFiles();
	    // the recordings folder may not exist yet
	    if (files == null) {
	    	// listFiles returns null when the path is not a readable directory; an empty array
	    	// keeps the adapter empty instead of throwing on files.length.
	    	files = new File[0];
	    }

	    // Final so the anonymous listener below can read it; adapter positions index straight into
	    // it.
	    final String[] FileListArray = new String[files.length];
	    for (int inx = 0; inx < FileListArray.length; inx++){
	    	FileListArray[inx] = files[inx].getName();
	    }

	    // fill adapter list
		ArrayAdapter<String> adapterList = new ArrayAdapter<String>(RecActivity.this, R.layout.list_recording, FileListArray);
		listView.setAdapter(adapterList);

		// list click
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {


        	} // end click
		});

		// list selected
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Selection fires when focus moves between rows, for example with a D-pad, not on a
            // tap.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {


            	// The full path is rebuilt from the stored name, since only names are kept, not
            	// File objects.
            	File FileObj = new File(Environment.getExternalStorageDirectory() + File.separator + "streambox/recordings/" + FileListArray[position]);
            	boolean isDir 		= FileObj.isDirectory();
            	String  thumbFile 	= "";
            	long filesizeMB 	= 0;
            	String fileDate 	= "";

            	// Only directories are scanned; for a plain file the defaults stay, giving 0MB and
            	// an empty date.
            	if (isDir) {
            	String[] children = FileObj.list();
            	    for (int i = 0; i < children.length; i++) {
            	    	String fileFound = children[i];

            	    	// read image
            	        if (fileFound.endsWith(".jpg")) {
            	        	// With several .jpg files the last one in listing order wins; the same
            	        	// holds for .mkv below.
            	        	thumbFile = fileFound;
            	        }

            	        // read file
            	        if (fileFound.endsWith(".mkv")) {
            	        	String filename = Environment.getExternalStorageDirectory() + File.separator + "streambox/recordings/" + FileListArray[position] + "/" + fileFound;
            	        	File file = new File(filename);

            	        	// file size
            	        	filesizeMB = file.length()/1024/1024;

            	        	// file date
            	        	Date lastModDate = new Date(file.lastModified());
            	            // Day first, so a recording changed on the third of March shows as
            	            // 03/03 with its year.
            	            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            	            fileDate = formatter.format(lastModDate);

            	        }

            	    } // for
            	}  // end if

            	Bitmap thumbImage;
        		// BitmapFactory.decodeFile returns null when the file cannot be decoded, and
        		// setImageBitmap(null) leaves the image view empty.
        		thumbImage = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + File.separator + "streambox/recordings/" + FileListArray[position] + "/" + thumbFile);
            	imgThumb.setImageBitmap(thumbImage);

            	// show file size
            	txtFileSize.setText(String.valueOf(filesizeMB) + "MB");

            	// show file date
            	txtFileDate.setText(String.valueOf(fileDate));


        	} // end selected

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});




	} // end create


} // end class
