/*
 * Records on the plekos activity whether an ad view has an ad: type 1 drives adView_received, type
 * 2 adViewLarge_received, and any other type changes nothing.
 */
package com.galvitec.plekos;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

class KinAdListener implements AdListener{
	public plekos con;
	int type;
	KinAdListener (plekos context,int type){
		con = context;
		this.type = type;
	}


	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// A failed load clears the flag, so realShowAd, AdExists and getAdWidth pass over that
		// view.
		if (type == 1) con.adView_received = false;
		if (type == 2) con.adViewLarge_received = false;
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		
	}

	@Override
	public void onPresentScreen(Ad ad) {
		
	}

	@Override
	public void onReceiveAd(Ad ad) {
		if (type == 1) con.adView_received = true;
		if (type == 2) con.adViewLarge_received = true;
		
	}
	
	
}
