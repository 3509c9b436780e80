/*
 * Hosts the game's native library inside a Cocos2d-x activity and exposes static methods that
 * native code calls for ads, store pages, the country code and sharing. onCreate copies three data
 * assets into the app's private directory, sets up the GL view, creates the Localization and
 * Billing helpers and loads two ad banners, then stores itself in myContext, which every static
 * method dereferences. The two received flags start false, and no banner is revealed until one is
 * true and its view has height. Lifecycle events are forwarded to Billing and to the GL view.
 */
package com.galvitec.plekos;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.galvitec.billing.Billing;
import com.galvitec.localization.Localization;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class plekos extends Cocos2dxActivity{
	
	public Billing billing = null;
	public AdView adViewLarge;
	public AdView adView;
	public boolean adView_received = false;
	public boolean adViewLarge_received = false;

	public static plekos myContext; //So it can be called statically
	public RelativeLayout adLayout;
	public RelativeLayout adLayoutLarge;
    static {
         // Loaded when the class is initialized, before onCreate runs and before any native method
         // can be reached.
         System.loadLibrary("game");
    }
	private Cocos2dxGLSurfaceView mGLView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation; FileOutputStream without append overwrites any earlier copy.
        copyFile("gol.dat");
        copyFile("lancamento.dat");
        copyFile("chute.dat");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String packageName = getApplication().getPackageName();
        super.setPackageName(packageName);
        setContentView(R.layout.game_demo);

        mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
        mGLView.setTextField((Cocos2dxEditText) findViewById(R.id.textField));
        
        //Localization
        new Localization(this);
        
        //Billing
        billing = new Billing(this);
        
        //Ads
        adViewLarge = (AdView) findViewById(R.id.adViewLarge);
        adViewLarge.loadAd(new AdRequest());
        adViewLarge.setAdListener(new KinAdListener(this,2));
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
        adView.setAdListener(new KinAdListener(this,1));

        
        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
		adLayoutLarge = (RelativeLayout) findViewById(R.id.adLayoutLarge);
		// Both ad containers start hidden; only realShowAd makes one visible.
		adLayout.setVisibility(View.INVISIBLE);
		adLayoutLarge.setVisibility(View.INVISIBLE);
        //Make myContext = this so it can be used statically
        myContext = this;
    }
    

	@Override
	protected void onStart()
	{
    	super.onStart();
    	// billing is null until onCreate builds it; the guard keeps lifecycle calls from failing
    	// before that.
    	if (billing != null) billing.onStart();
    }
    
    @Override
	protected void onStop()
	{
    	// Billing unbinds and unregisters before the superclass stops.
    	if (billing != null) billing.onStop();
    	super.onStop();
    }
    
    @Override
	protected void onDestroy()
	{
    	if (billing != null) billing.onDestroy();
    	super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
    }
	
    public void realShowAd(){
    	// View visibility must be changed on the UI thread, so the work is posted there whatever
    	// thread calls in.
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
		    	// A height above zero means the view has been laid out; the large banner wins when
		    	// both qualify, and if neither does, visibility is left as it was.
		    	if (adViewLarge.getHeight()>0 && adViewLarge_received){
		    		adLayout.setVisibility(View.GONE);
			    	adLayoutLarge.setVisibility(View.VISIBLE);
		    	}
		    	else if (adView.getHeight()>0 && adView_received){
		    		adLayout.setVisibility(View.VISIBLE);
			    	adLayoutLarge.setVisibility(View.GONE);
		    	}
    		}
    	});
    	
    }
    public void realHideAd(){
    	runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
		    	adLayout.setVisibility(View.GONE);
		    	adLayoutLarge.setVisibility(View.GONE);
    		}
    	});
		
    }

	public static void showAd() {
		myContext.realShowAd();
		
	}
	
	public static void hideAd(){
		myContext.realHideAd();
	}
	
	/**
	 * Uses the same large-first test as realShowAd but reads the views directly on the calling
	 * thread.
	 */
	public static boolean AdExists(){
		boolean exists = false;
		if (myContext.adViewLarge.getHeight()>0 && myContext.adViewLarge_received) exists = true;
		else if (myContext.adView.getHeight()>0 && myContext.adView_received) exists = true;
		return exists;
	}

	public void realGoToMarket(int target){
		String url = null;
		// Targets 1, 2 and 3 each map to a store details page; any other value leaves url null.
		if (target == 1) url = "market://details?id=com.galvitec.gulpies";
		if (target == 2) url = "market://details?id=com.galvitec.pinzator";
		if (target == 3) url = "market://details?id=com.galvitec.tune4fun";
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
		     .parse(url));
		startActivity(goToMarket);
	}
	
	public static void goToMarket(int target){
	    myContext.realGoToMarket(target);
	}

	/**
	 * Returns the width of the banner realShowAd would choose, or 0 when neither qualifies.
	 */
	public static int getAdWidth(){
		int width = 0;
		if (myContext.adViewLarge.getHeight()>0 && myContext.adViewLarge_received){
			width = myContext.adViewLarge.getWidth();
		}
		
		else if (myContext.adView.getHeight()>0 && myContext.adView_received){
			width = myContext.adView.getWidth();
		}
		return width;
	}

	public static String getCountry() {
		// Reads the country code of the current resource configuration's locale.
		return myContext.getResources().getConfiguration().locale.getCountry();
	}
	
	public static void fbShare(String url) {
        String fullUrl = "https://m.facebook.com/sharer.php?u=" + url;
        // Tries the Facebook app's share activity first; if startActivity throws because it cannot
        // be resolved, the catch opens the web share page with the url appended instead.
        try {
              Intent sendShareIntent = new Intent(Intent.ACTION_SEND);
              sendShareIntent.setClassName("com.facebook.katana", "com.facebook.katana.ShareLinkActivity");
              sendShareIntent.setType("text/*");
              sendShareIntent.putExtra(Intent.EXTRA_TEXT, url);
              myContext.startActivity(sendShareIntent);
        } catch (Exception e) {
              Intent i = new Intent(Intent.ACTION_VIEW);
              i.setData(Uri.parse(fullUrl));
              myContext.startActivity(i);            
        }
   }
	
	private void copyFile(String filename) {
	    AssetManager assetManager = this.getAssets();

	    InputStream in = null;
	    OutputStream out = null;
	   
	    try {
	      in = assetManager.open(filename);

	      // The destination is the app's data directory, built from the package name, with the
	      // asset's own file name.
	      String newFileName = "/data/data/" + this.getPackageName() + "/" + filename;
	      out = new FileOutputStream(newFileName);

	      // Copies in 2048-byte chunks until read returns -1; a 5000-byte asset gives writes of
	      // 2048, 2048 and 904 bytes.
	      byte[] buffer = new byte[2048];
	      int read;
	      while ((read = in.read(buffer)) != -1) {
	        out.write(buffer, 0, read);
	      }
	      // Streams are closed and set to null on success so the finally block skips them; after a
	      // failure it closes whichever is still open and ignores errors from close.
	      in.close();
	      in = null;
	      out.flush();
	      out.close();
	      out = null;
	    }
	    catch (Exception e) {
	        Log.e("tag", e.getMessage());
	    }       
	    finally {
	        try { if (in != null) in.close(); } catch (Exception e) {}
	        try { if (out != null) out.close(); } catch (Exception e) {}
	    }
	}
}
