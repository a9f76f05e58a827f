/*
 * Shows a three-panel driver profile screen built on the shared car list VarApplication.carList
 * and the persistent settings store VarApplication.ds_main_settings. Picking a car from the list
 * copies that car's fields into settings and switches to panel 1. Each photo listener first saves
 * photo_name and photo_type and then starts a camera activity. onActivityResult reads those two
 * settings back to choose the file path under TaxiDriver on external storage, writes the returned
 * JPEG bytes there, and uploads them on a new thread as a signed multipart POST. The current step
 * is persisted, so onCreate reopens the same panel, and load_photo refreshes every image view from
 * whatever files exist.
 */
package elletra.taxidriver.viewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.array_adapters.ArrayAdapterListCars;
import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NetworkDCC;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectCar;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Timer;
import java.util.TimerTask;

/**
 * context, showMessage and the ABR_AddCar hook used below come from the BaseActivity hierarchy,
 * not from this class.
 */
public class ActivityProfile extends BaseActivity {


	/**
	 * The car list; onCreate gives it an ArrayAdapterListCars over VarApplication.carList.
	 */
	private ListView mlv;
	/**
	 * Package-private so AddCarClickListener can replace it; ABR_AddCar and onDestroy dismiss
	 * whatever dialog it holds.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Kept so ABR_AddCar can refresh the list after a car is added.
	 */
	private ArrayAdapterListCars adapter;

	private TextView ch_poz;
	private TextView driver_balance;
	private TextView driver_car;
	private TextView driver_name;
	private RatingBar driver_rate;
	
	/**
	 * Car selection: cars with status "4", "7" or "8" are refused with a message; any other car
	 * becomes the current car in settings.
	 */
	public AdapterView.OnItemClickListener OnSubItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// This local shadows the field, but both refer to the same adapter because onCreate
			// sets the field as the list's adapter.
			ArrayAdapter<ObjectCar> adapter = (ArrayAdapter<ObjectCar>) mlv.getAdapter();
			// On an empty list nothing is saved, but notifyDataSetChanged below still runs.
			if(mlv.getAdapter().getCount()>0)
			{
				ObjectCar oc = (ObjectCar) mlv.getAdapter().getItem(position);

				if( oc.getStatus().equals("4") || oc.getStatus().equals("7") || oc.getStatus().equals("8")) {
					showMessage("Нет доступа!");
					return;
				} else {
					// Read before anything is overwritten, so it reflects the socket state for the
					// previously selected car.
					String old_connected = VarApplication.ds_main_settings.getConf("sock_authorized", "0");

					// car_id is what onActivityResult and load_photo use to build the c<car_id>
					// photo folder, so switching cars switches which car photos are shown and
					// where new ones are stored.
					VarApplication.ds_main_settings.saveStr("selected_car_id", oc.getId());
					VarApplication.ds_main_settings.saveStr("car_id", oc.getId());
					VarApplication.ds_main_settings.saveStr("ch", oc.getCh());
					VarApplication.ds_main_settings.saveStr("poz", oc.getPoz());
					VarApplication.ds_main_settings.saveStr("carnr", oc.getCarnr());

					VarApplication.ds_main_settings.saveStr("mark", oc.getMark());
					VarApplication.ds_main_settings.saveStr("model", oc.getModel());
					VarApplication.ds_main_settings.saveStr("color", oc.getColor());
					VarApplication.ds_main_settings.saveStr("park_status", oc.getStatus());

					// emit_bye is called only when the old value was "1"; any other value,
					// including the default "0", skips it.
					if (old_connected.equals("1")) {
						VarApplication.app_working = true;
						NotificationService.emit_bye();
					}

					// Example: ch "12", poz "3", mark "Kia", model "Rio", carnr "A123" gives the
					// toast text "Выбран 12-3 Kia Rio (A123)".
					VarApplication.toast_long("Выбран " + oc.getCh() + "-" + oc.getPoz() + " " + oc.getMark() + " " + oc.getModel() + " (" + oc.getCarnr() + ")");

					// Shows the connect button again; ConnectHideClickListener is what hides it.
					findViewById(R.id.btn_connect).setVisibility(View.VISIBLE);
					goto_step(1);
				}
			}
			adapter.notifyDataSetChanged();
		}
	};

			/**
			 * Resets the screen to a neutral state: scrolled to the top, all three panels hidden
			 * and all three tab labels grey (55,55,55). goto_step depends on this so that exactly
			 * one panel ends up visible.
			 */
			public void clear()
			{
				findViewById(R.id.ScrollView1).scrollTo(0,0);
				findViewById(R.id.p_step_1).setVisibility(View.GONE);
				findViewById(R.id.p_step_2).setVisibility(View.GONE);
				findViewById(R.id.p_step_3).setVisibility(View.GONE);

				findViewById(R.id.text1).setBackgroundColor(Color.rgb(55, 55, 55));
				findViewById(R.id.text2).setBackgroundColor(Color.rgb(55, 55, 55));
				findViewById(R.id.text3).setBackgroundColor(Color.rgb(55, 55, 55));
			}

			/**
			 * Shows one panel and highlights its label in green (55,255,55). Any stepnr other than
			 * 1, 2 or 3 leaves every panel hidden but is still saved. The value goes into "step",
			 * which onCreate reads with a default of 1. Example: goto_step(2) shows p_step_2,
			 * turns text2 green, and stores "2".
			 */
			public void goto_step(int stepnr)
			{
				this.clear();
				switch (stepnr)
				{
				case 1:
					// Only step 1 changes the title; steps 2 and 3 keep whatever title is already
					// set.
					this.setTitle("Приветствуем Вас!");
					findViewById(R.id.p_step_1).setVisibility(View.VISIBLE);
					findViewById(R.id.text1).setBackgroundColor(Color.rgb(55, 255, 55));
					break;
				case 2:
					findViewById(R.id.p_step_2).setVisibility(View.VISIBLE);
					findViewById(R.id.text2).setBackgroundColor(Color.rgb(55, 255, 55));
					break;
				case 3:
					findViewById(R.id.p_step_3).setVisibility(View.VISIBLE);
					findViewById(R.id.text3).setBackgroundColor(Color.rgb(55, 255, 55));
					break;
				}
				VarApplication.ds_main_settings.saveStr("step", String.valueOf(stepnr));
			}



	/**
	 * This field is static and initialised once, so every instance of the activity shares it.
	 * After cancel() has run, java.util.Timer rejects any further scheduling, and that also
	 * applies to later instances of this screen.
	 */
	private static Timer mTimer = new Timer();
	  /**
	   * Static nested class, so it holds no reference to the activity. Each run asks the API for
	   * driver_get with null parameters.
	   */
	  static class MyTimerTask extends TimerTask {
	    @Override
	    public void run() {
	    	NetworkDCC.api("driver_get", null);
	    } 
	  } 
  private static MyTimerTask mMyTimerTask;



	@Override
	protected void onDestroy() {
	    super.onDestroy();
		// Dismissing first keeps the dialog from staying attached to a window that is being
		// destroyed.
		if (progressDialog!=null && progressDialog.isShowing()){progressDialog.dismiss();}
		mTimer.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		mlv = findViewById(R.id.mlv);
		// The adapter wraps the shared list itself, so changes that other code makes to
		// VarApplication.carList appear here after notifyDataSetChanged.
		mlv.setAdapter(adapter = new ArrayAdapterListCars(this, R.layout.row_car, VarApplication.carList));
		mlv.setOnItemClickListener(OnSubItemClickListener);
		// ids and listeners are parallel arrays with 18 entries each, and position i of one is
		// paired with position i of the other. Any insertion must go in the same position in both
		// arrays. If listeners were shorter, the loop would throw ArrayIndexOutOfBoundsException.
		int[] ids = {R.id.text1, R.id.text2, R.id.text3, R.id.photo_p1, R.id.photo_p2, R.id.photo_p3, R.id.photo_dl1, R.id.photo_dl2, R.id.photo_driver, R.id.photo_car, R.id.photo_tp1, R.id.photo_tp2, R.id.btn_add_car, R.id.btn_connect, R.id.btn_disconnect, R.id.btn_taxometer, R.id.btn_logout, R.id.ScrollView1};
		View.OnClickListener[] listeners = {new Step1ClickListener(this), new Step2ClickListener(this), new Step3ClickListener(this), new Passport1ClickListener(this), new Passport2ClickListener(this), new Passport3ClickListener(this), new DriverLicense1ClickListener(this), new DriverLicense2ClickListener(this), new DriverSelfieClickListener(this), new CarPhotoClickListener(this), new CarTechPass1ClickListener(this), new CarTechPass2ClickListener(this), new AddCarClickListener(this), new ConnectHideClickListener(this), new DisconnectHideClickListener(this), new OpenTaxometerClickListener(this), new LogoutClickListener(this), new NoOpClickListener(this)};
		for (int i = 0; i < ids.length; i++) findViewById(ids[i]).setOnClickListener(listeners[i]);
		// On first launch there is no saved step, so the default of 1 opens panel 1.
		goto_step(VarApplication.ds_main_settings.getConf("step", 1));
		// Runs after setContentView so the ImageViews it fills already exist.
		load_photo();
	}

	@Override
	protected void ABR_AddCar(android.content.Context context, Intent intent) {
		if (progressDialog!=null && progressDialog.isShowing()){progressDialog.dismiss();}
		NetworkDCC.api("driver_get", null);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Elletra", "ActivityProfile onResume() -------------------------------------");
	}




	@Override
	protected void onPause() {
		super.onPause();
		VarApplication.log("ActivityProfile onPause() -------------------------------------");

		mTimer.cancel();
	}

	@Override
	protected void onStop() {
		super.onStop();
		VarApplication.log("ActivityProfile onStop() -------------------------------------");

		mTimer.cancel();
	}

	/**
	 * Holds the last bitmap returned by a camera activity; the previous one is recycled before it
	 * is replaced.
	 */
	private Bitmap mCameraBitmap;


	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        VarApplication.log("onActivityResult requestCode="+requestCode+" resultCode="+resultCode);
	    switch (requestCode) {
	      case TAKE_PICTURE_REQUEST_B: {
	        if (resultCode == Activity.RESULT_OK) {
	        // Recycling frees the old bitmap's pixel memory before the new bitmap takes its place.
	        if (mCameraBitmap != null) {
	          mCameraBitmap.recycle();
	          mCameraBitmap = null;
	        } 

	        // Only the "camera_data" byte array is written to disk; the "data" bitmap is kept in
	        // the field but never saved.
	        Bundle extras = intent.getExtras();
			mCameraBitmap = (Bitmap) extras.get("data");
			byte[] cameraData = extras.getByteArray("camera_data");
			// When cameraData is null, nothing is saved, nothing is uploaded and the image views
			// are not refreshed.
			if(cameraData != null) {
				VarApplication.log("onActivityResult cameraData != null");
				try {
					// Both the d<driver_id> and c<car_id> folders are created up front, so the
					// target exists whatever the photo type is. Example: driver_id "15" and car_id
					// "7" give /TaxiDriver/d15/ and /TaxiDriver/c7/.
					File dir = new File(Environment.getExternalStorageDirectory().getPath()+"/TaxiDriver/");
					if (!dir.exists()) dir.mkdirs();

					String driver_id = VarApplication.ds_main_settings.getConf("driver_id", "0");
					String sdir = "d"+driver_id;
					dir = new File(Environment.getExternalStorageDirectory().getPath()+"/TaxiDriver/"+sdir+"/");
					if (!dir.exists()) dir.mkdirs();

					String car_id = VarApplication.ds_main_settings.getConf("car_id", "0");
					sdir = "c"+car_id;
					dir = new File(Environment.getExternalStorageDirectory().getPath()+"/TaxiDriver/"+sdir+"/");
					if (!dir.exists()) dir.mkdirs();

					String photo_name = VarApplication.ds_main_settings.getConf("photo_name", "tmp.jpg");
					// These are final because the upload lambda below captures them.
					final String subDir;
					final String srv_url;
					// "driver", which is also the default, selects the driver folder; any other
					// value selects the car folder. Example: tpass1.jpg with type "car" and car_id
					// "7" is saved as .../TaxiDriver/c7/tpass1.jpg and sent with srv_url
					// "cars/7/".
					if (VarApplication.ds_main_settings.getConf("photo_type", "driver").equals("driver"))
					{
						subDir = "d"+driver_id;
						srv_url = "drivers/"+driver_id+"/";
					} else {
						subDir = "c"+car_id;
						srv_url = "cars/"+car_id+"/";
					}

					// The stream is closed before the upload thread starts, so the thread reads a
					// complete file. An existing file with the same name is overwritten.
					try (FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory().getPath()+"/TaxiDriver/"+subDir+"/"+photo_name)) {
						fos.write(cameraData);
					}

					// The upload does network I/O, so it runs on its own thread and this method
					// returns at once.
					new Thread(() -> upload_photo(Environment.getExternalStorageDirectory().getPath()+"/TaxiDriver/"+subDir+"/", srv_url, photo_name)).start();
				} catch (Exception e) {
					VarApplication.toast_long("Ошибка сохранения фото");
				}

				load_photo();
			}
	        } else {
	        // On a non-OK result the field is cleared without calling recycle().
	        mCameraBitmap = null;
	        }
	    } 
	      break; 
	    } 
	    } 		




    /**
     * Both capture methods share this request code.
     */
    final static private int TAKE_PICTURE_REQUEST_B = 100; 
    
    /**
     * Callers must save photo_name and photo_type first, because onActivityResult reads them to
     * decide where the result goes.
     */
    final void startImageCapture()
    {
    	Intent cameraIntent = new Intent(context, ActivityCamera.class);
		startActivityForResult(cameraIntent, TAKE_PICTURE_REQUEST_B);
	} 

    /**
     * Same flow as startImageCapture but opens ActivityCameraSelfie, so the result is handled in
     * exactly the same way.
     */
    final void startImageCaptureSelfie()
    {
    	Intent cameraIntent = new Intent(context, ActivityCameraSelfie.class);
		startActivityForResult(cameraIntent, TAKE_PICTURE_REQUEST_B);
	} 		

/**
 * Fills each ImageView from its file if the file exists. Driver files in d<driver_id> are
 * photo.jpg, vudo1/2.jpg and pasp1/2/3.jpg. Car files in c<car_id> are auto.jpg and tpass1/2.jpg.
 * A missing file leaves the view showing whatever it already had.
 */
private void load_photo()
{
	String sdir = "";
	String driver_id = VarApplication.ds_main_settings.getConf("driver_id", "0");
	sdir = "d"+driver_id;
	String folder = Environment.getExternalStorageDirectory().getPath()+"/TaxiDriver/"+sdir+"/";
	try {
		File photo = new File(folder+"photo.jpg");
				
		// Документы на авто
		String car_folder = Environment.getExternalStorageDirectory().getPath()+"/TaxiDriver/c"+VarApplication.ds_main_settings.getConf("car_id", "0")+"/";
		File auto_photo = new File(car_folder+"auto.jpg");
		File tpass1_photo = new File(car_folder+"tpass1.jpg");
		File tpass2_photo = new File(car_folder+"tpass2.jpg");		

		// ВУ (водительское удостоверение)
		File vudo1_photo = new File(folder+"vudo1.jpg");
		File vudo2_photo = new File(folder+"vudo2.jpg");

		// Паспорт
		File pasp1_photo = new File(folder+"pasp1.jpg");
		File pasp2_photo = new File(folder+"pasp2.jpg");
		File pasp3_photo = new File(folder+"pasp3.jpg");		

		if( auto_photo.exists() )
		{
			((ImageView) findViewById(R.id.photo_car)).setImageDrawable( Drawable.createFromPath( auto_photo.getPath() ) );
		}
		if( tpass1_photo.exists() )
		{
			((ImageView) findViewById(R.id.photo_tp1)).setImageDrawable( Drawable.createFromPath( tpass1_photo.getPath() ) );
		}
		if( tpass2_photo.exists() )
		{
			((ImageView) findViewById(R.id.photo_tp2)).setImageDrawable( Drawable.createFromPath( tpass2_photo.getPath() ) );
		}				

		if( photo.exists() )
		{
			((ImageView) findViewById(R.id.photo_driver)).setImageDrawable( Drawable.createFromPath( photo.getPath() ) );
		}
		if( vudo1_photo.exists() )
		{
			((ImageView) findViewById(R.id.photo_dl1)).setImageDrawable( Drawable.createFromPath( vudo1_photo.getPath() ) );
		}
		if( vudo2_photo.exists() )
		{
			((ImageView) findViewById(R.id.photo_dl2)).setImageDrawable( Drawable.createFromPath( vudo2_photo.getPath() ) );
		}
		if( pasp1_photo.exists() )
		{
			((ImageView) findViewById(R.id.photo_p1)).setImageDrawable( Drawable.createFromPath( pasp1_photo.getPath() ) );
		}
		if( pasp2_photo.exists() )
		{
			((ImageView) findViewById(R.id.photo_p2)).setImageDrawable( Drawable.createFromPath( pasp2_photo.getPath() ) );
		}
		if( pasp3_photo.exists() )
		{
			((ImageView) findViewById(R.id.photo_p3)).setImageDrawable( Drawable.createFromPath( pasp3_photo.getPath() ) );
		}

	} catch(Exception e) {e.printStackTrace();}
}   
    
/**
 * Sends local_folder+filename to the host's upload API as multipart form data with three parts:
 * title holds the file name, description holds srv_url, and uploaded_file holds the bytes. It
 * returns nothing and only logs the response. The StrictMode policy permits network calls on the
 * calling thread.
 */
public void upload_photo(String local_folder, String srv_url, String filename)
{	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	StrictMode.setThreadPolicy(policy);	
	
	VarApplication.log("upload_photo...");
	FileInputStream fileInputStream=null;
	try {
		// If the file cannot be opened, the stream stays null and the else branch only logs.
		fileInputStream = new FileInputStream( local_folder + filename );
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	}
	
	if(fileInputStream!=null)
	{
	    String lineEnd = "\r\n";
	    String twoHyphens = "--";
	    String boundary =  "*****";
	    int bytesRead, bytesAvailable, bufferSize;
	    byte[] buffer;
	    int maxBufferSize = 1024;
	    
		// A fresh random number from 0 up to but not including Integer.MAX_VALUE for each upload;
		// it goes into both the signature and the URL.
		String random = String.valueOf( new SecureRandom().nextInt(Integer.MAX_VALUE) );
		String client_key = VarApplication.ds_main_settings.getConf("client_key", "");
		String method = "upload";
		// The fields are joined with no separators. Example: client_key "abc", random "42" and key
		// "k" give "client_key=abcmethod=uploadrandom=42k", which Utils.md5 turns into sig.
		String str = "client_key="+client_key+"method="+method+"random="+random+VarApplication.ds_main_settings.getConf("key", "");
		String sig = Utils.md5( str );     
	    
	      	URL url = null;
	    	try {
	    		String postURL = "https://"+VarApplication.ds_main_settings.getConf("host", "")+"/api/client_key/"+client_key+"/method/"+method+"/random/"+random+"/sig/"+sig;
		    	System.out.println("POST URL: " + postURL);	    		
	    	    url = new URL( "https://"+VarApplication.ds_main_settings.getConf("host", "")+"/api/client_key/"+client_key+"/method/"+method+"/random/"+random+"/sig/"+sig );
	    	} catch (MalformedURLException e) {
	    		VarApplication.log("upload_photo error fileInputStream");	    		
				e.printStackTrace();
				return;
			}
	    	
	    	HttpURLConnection connection = null;
	    	try {
		        VarApplication.log("Starting Http File Sending to URL");
		        connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.setDoOutput(true);
		        connection.setUseCaches(false);

		        connection.setRequestMethod("POST");
		        connection.setRequestProperty("Connection", "Keep-Alive");
		        // Every part starts with "--*****" and CRLF, and the body ends with "--*****--"
		        // and CRLF.
		        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

		        DataOutputStream request = new DataOutputStream(connection.getOutputStream());
		 
		        request.writeBytes(twoHyphens + boundary + lineEnd);
		        request.writeBytes("Content-Disposition: form-data; name=\"title\""
		                + lineEnd);
		        request.writeBytes(lineEnd);
		        request.writeBytes(filename);
		        request.writeBytes(lineEnd);
		 
		        request.writeBytes(twoHyphens + boundary + lineEnd);
		        request.writeBytes("Content-Disposition: form-data; name=\"description\""
		                + lineEnd);
		        request.writeBytes(lineEnd);
		        request.writeBytes(srv_url);
		        request.writeBytes(lineEnd);
		 
		        request.writeBytes(twoHyphens + boundary + lineEnd);
		        request.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\""
		                + filename + "\"" + lineEnd);
		        request.writeBytes(lineEnd);
		 
		        VarApplication.log("Headers are written");
		 
				// The file is read in chunks whose size is the bytes available, capped at 1024.
				// For example, a 2500-byte file gives chunks of 1024, 1024 and 452, then a read of
				// length 0, which ends the loop.
				bytesAvailable = fileInputStream.available();
				
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					request.write(buffer, 0, bufferSize);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
		 
		        // send multipart form data necesssary after file
		        // data...
		        request.writeBytes(lineEnd);
		        request.writeBytes(twoHyphens + boundary + twoHyphens
		                + lineEnd);
		 
		        fileInputStream.close();
		        request.flush();
		        // getResponseCode sends the request and waits for the status line before the body
		        // is read.
		        VarApplication.log("File Sent, Response: "
		                + String.valueOf(connection.getResponseCode()));
		 
		        InputStream responseStream = connection
		                .getInputStream();

		        StringBuffer response = new StringBuffer(); 
	            // The body is read one byte at a time, each byte becomes one char, and reading
	            // stops at end of stream (-1).
	            while ( true ) { 
		            int ch = responseStream.read();  
		            if ( ch == -1 ) break; 
		            response.append(( char)ch);
	            } 
		        VarApplication.log( response.toString() );

		        request.close();
		    } catch (MalformedURLException mlFormedUrl) {
		        VarApplication.log("URL error: " + mlFormedUrl.getMessage());
		 
		    } catch (IOException ioEx) {
		        VarApplication.log("IO error: " + ioEx.getMessage());
		        VarApplication.toast_long("Ошибка загрузки фото");
		 
		    } catch (Exception e) {
				e.printStackTrace();
			} finally {
				try { fileInputStream.close(); } catch (IOException e) {}
				if (connection != null) connection.disconnect();
			}
	}
	else
	{
		VarApplication.log("upload_photo error fileInputStream");	    		
	}    	   
}

}
