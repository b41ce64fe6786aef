/*
 * Shows a form for submitting either a story or, when the "type" extra is "community", an event,
 * and hands the entered text plus any picked photo files to an email app. onCreate reads the
 * recipients, form type, title and tracking name from the launching intent and wires the three
 * buttons. The attach button opens the system image picker, onActivityResult stores each picked
 * file path in the static photos list, and startSubmission turns those paths into attachments
 * before closing the form. onStart and onStop report the screen to analytics and pair the
 * Quantcast start and stop calls.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewUGCForm extends BaseActivity {
	/**
	 * Comma-separated recipient list from the "data" extra; startSubmission splits it without
	 * trimming, so two entries joined by one comma give two recipients.
	 */
	String emailString;
	RelativeLayout mainContainer;
	LinearLayout subContainer;
	String formType;
	EditText name;
	EditText title;
	EditText textdesc;
	EditText eventdate;
	TextView photoCount;
	/**
	 * Static, so picked paths belong to the class, not to one screen, and survive the screen being
	 * recreated. Submitting, cancelling or opening a new form empties the list, so a later form
	 * starts without them.
	 */
	public static List<String> photos = new ArrayList<String>();
	String container;
	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fresh launch has a null bundle; after recreation the bundle is non-null and
		// photos already picked stay attached.
		if (savedInstanceState == null) {
			photos.clear();
		}
		getLayoutInflater().inflate(R.layout.view_ugc_form, frameLayout);

		mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		subContainer = (LinearLayout) findViewById(R.id.sub_container);
		
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
		
		String installerName = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
		// getInstallerPackageName returns null when the installer is unknown; the null check
		// counts that case as a non-matching installer.
		fromAmazonStore = installerName != null && installerName.equalsIgnoreCase("com.amazon.venezia");

		
		Bundle extras = getIntent().getExtras();
		container = extras.getString("container");

		setContainer(container);
		emailString = extras.getString("data");
		formType = extras.getString("type");
		String titleText = extras.getString("title");
		
		// Screen name is container and title joined by a slash, e.g. "news" and "Send a tip" give
		// "news/Send a tip"; onStart sends its screen-view hit under this name.
		MainAppDelegate.getGaTracker().setScreenName(container+"/"+titleText);
		
		TextView titleView = (TextView) findViewById(R.id.submit_post_title);
		titleView.setText(titleText);
		
		TextView titleLabel = (TextView) findViewById(R.id.submit_titlelabel);
		TextView descLabel = (TextView) findViewById(R.id.submitlabel);
		TextView infoTextLabel = (TextView) findViewById(R.id.submit_info_text);
		TextView eventdateLabel = (TextView) findViewById(R.id.submit_datelabel); 
		this.name = (EditText) findViewById(R.id.submit_nameentry);
		this.title = (EditText) findViewById(R.id.submit_titleentry);
		this.textdesc = (EditText) findViewById(R.id.submitentry);
		this.eventdate = (EditText) findViewById(R.id.submit_dateentry);
		this.photoCount = (TextView) findViewById(R.id.submit_photolabel);
		
		this.name.setText("");
		this.title.setText("");
		this.textdesc.setText("");

		Button cancelBtn = (Button) findViewById(R.id.submit_cancel);
		cancelBtn.setOnClickListener(new Button.OnClickListener() { 
    		public void onClick(View v) { 
    			photos.clear();
    			finish();
    		}
    	});
		
		Button submitBtn = (Button) findViewById(R.id.submit_post);
		submitBtn.setOnClickListener(new Button.OnClickListener() { 
    		public void onClick(View v) { 
    			startSubmission();
    		}
    	});
		
		Button attachBtn = (Button) findViewById(R.id.submit_photobtn);
		attachBtn.setOnClickListener(new Button.OnClickListener() { 
    		public void onClick(View v) { 
    			pickPhoto();
    		}
    	});
		
		// The event form relabels the title and description fields, shows the date field and hides
		// the photo label and attach button, so pickPhoto cannot be reached from an event form.
		if (this.formType.equals("community")) {
			titleLabel.setText("Event Title*:");
			descLabel.setText("Description*:");
			infoTextLabel.setText("Fill out all fields below to submit an event.");
			eventdateLabel.setVisibility(View.VISIBLE);
			eventdate.setVisibility(View.VISIBLE);
			photoCount.setVisibility(View.GONE);
			attachBtn.setVisibility(View.GONE);
		}
    	
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

		switch(requestCode) { 
		// 999 is the request code pickPhoto passes, so only picker results are handled; a
		// cancelled pick leaves the list and label unchanged.
		case 999: 
			if(resultCode == RESULT_OK){  

				Uri selectedImage = imageReturnedIntent.getData();
				// The media provider is asked for the file-path column; the stored value is that
				// path, which startSubmission later turns into a file URI.
				String[] filePathColumn = {MediaStore.Images.Media.DATA};

				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if (cursor.moveToFirst()) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);
					cursor.close(); 
					
					// A row with no stored path adds nothing and leaves the label as it was.
					if (filePath == null) {
						return;
					}
					photos.add(filePath);
					
					if (photoCount.getVisibility() == View.GONE)
					{
						photoCount.setVisibility(View.VISIBLE);
					}
					// Wording follows the total, e.g. one path gives "1 Photo Attached." and a
					// second pick gives "2 Photos Attached.".
					if (photos.size() > 1) {
						photoCount.setText(photos.size()+" Photos Attached.");
					}
					else {
						photoCount.setText(photos.size()+" Photo Attached.");
					}
					
				} else {
					cursor.close();
				}
			}

		}
	}
	
	public void pickPhoto(){
		
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
	    photoPickerIntent.setType("image/*");
	    startActivityForResult(photoPickerIntent, 999);
	}
	
	public void startSubmission()
	{
		// Only name, title and description must be non-empty; the event date is not checked, so an
		// event can be sent without one.
		if (!this.name.getText().toString().equals("") && !this.textdesc.getText().toString().equals("") && !this.title.getText().toString().equals("")) {
		
			// With name N, title T and text D the body is "Submitted by: N", a blank line, "Title:
			// T", a blank line, then D; the event version puts the date in its own paragraph
			// before D.
			String bodytext = "Submitted by: "+this.name.getText()+"\n\n" + "Title: "+ this.title.getText()+"\n\n" +this.textdesc.getText();
			String foo = "Story";
			if (this.formType.equals("community")) {
				foo = "Event";
				bodytext = "Submitted by: "+this.name.getText()+"\n\n" + "Title: "+ this.title.getText()+"\n\n" +this.eventdate.getText()+"\n\n"+this.textdesc.getText();
			}
			// The multiple-send action is used even with no photos, in which case EXTRA_STREAM
			// below carries an empty list.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			emailIntent.setType("plain/text");
			String[] splitEmails = this.emailString.split(",");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, splitEmails);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "New User Submitted "+foo+" Alert");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodytext); 
			
			ArrayList<Uri> uris = new ArrayList<Uri>();
			
			// Every path in the shared static list becomes a file URI; the list is then emptied.
			for(int i = 0; i<photos.size(); i++)
			{
				 File fileIn = new File(photos.get(i));
			     Uri u = Uri.fromFile(fileIn);
			     uris.add(u);
			}
			photos.clear();
			
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			
			// The chooser lets the user pick a mail app; finish() closes the form at once, so it
			// is not shown again on return.
			startActivity(Intent.createChooser(emailIntent, "Email "+foo));
			finish();
		}
		else {
			String foo = "a story";
			if (this.formType.equals("community")) {
				foo = "an event";
			}
			
			// Missing fields leave the form and the photo list untouched; the OK button only
			// dismisses the dialog.
			new AlertDialog.Builder(this)
			.setTitle("Error")
			.setMessage("You must fill out all fields to submit "+foo+".")
			.setNeutralButton("OK", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int none) {
				}
			})
			.show();
		}
			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.basic, menu);

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so the settings and refresh items report the event as consumed; other items
		// defer to the base class.
		boolean shouldReturn = true;
		switch (item.getItemId()) {
            default:
            	shouldReturn = super.onOptionsItemSelected(item);
            	break;
            case R.id.menu_settings:
        		Intent i = new Intent(this, SettingsActivity.class);
        		// Request code 1 has no case in onActivityResult, so whatever the settings screen
        		// returns is ignored.
        		startActivityForResult(i, 1);
            	break;
            case R.id.menu_refresh:
            	break;
        }
		
		return shouldReturn;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
	    super.onStart();

	    Tracker t = MainAppDelegate.getGaTracker();
	    t.send(new HitBuilders.ScreenViewBuilder().build());
	    
		// Both device checks are set once in onCreate, so onStop tests the same condition and each
		// Quantcast start gets a matching stop.
		if (!this.isAmazonDevice && !this.fromAmazonStore) {
			String[] labels = {"Stations."+getString(R.string.call_letters)};
			QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
		}
	}
	
	@Override
    public void onStop() {
		super.onStop();
		if (!this.isAmazonDevice && !this.fromAmazonStore) {
			QuantcastClient.activityStop();
		}
	}
}
