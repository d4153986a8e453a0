/*
 * Connects a Unity game to the Android in-app billing service and reports completed purchases back
 * to a Unity GameObject by name. The order of use is initInApp first, which binds the service,
 * then AddProduct for each product id, then QueryInventory, LaunchPurchase or getPurchases; the
 * host activity must forward its onActivityResult and onDestroy calls here. The product map
 * skuHash decides whether a bought or restored item is consumed right away or only reported.
 * Results reach Unity as PurchaseSuccessfullEvent or RestoreSuccessfullEvent messages carrying the
 * product id, sent to the object named by SetUnityCallbackListener.
 */
package com.google.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is meant to be reached through getInstance, but the service proxy,
 * connection, flags and listener name are static, so they are shared by every instance.
 */
public class AndroidInAppBilling {

	//Proxy reference to connect with Google Play Services
    public static IInAppBillingService mService;

    //Instance of AndroidInAppBilling
    private static AndroidInAppBilling _instance;

    //Static string from where unity is listening the events 
    static String unity_listener_name ;
    
    //Static boolen to control the log enables and disables
    public static boolean isLogEnabled;
    
    //Static constants declared by the Google IAP API
    public final static int BILLING_RESPONSE_RESULT_OK = 0;
    public final static int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public final static int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public final static int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public final static int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public final static int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public final static int BILLING_RESPONSE_RESULT_ERROR = 6;
    public final static int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public final static int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
       
    //Reference to confirmation if instance is created or not
    public static boolean hasInstance = false;

    //Should be used else where *instead of* a constructor.
    public static AndroidInAppBilling getInstance() {
        // The instance is created lazily on the first call, and hasInstance turns true at that
        // same moment.
        if (_instance == null) {
            _instance = new AndroidInAppBilling();
            hasInstance = true;
        }
        Log.i( "Unity", "******     AndroidInAppBilling getInstance()   ******" );
        return _instance;
    }
    
    //Contructor AndroidInAppBilling created.
    public AndroidInAppBilling() {
    	logd(" ------ Android Billing Constructor Created ------");
    }
    
    /**
     * AddProduct lowercases the purchase type, so only an exact "consumable" after lowercasing is
     * consumed; any other type takes the non-consumable path.
     */
    public static String CONSUMABLE = "consumable";
    public static String NONCONSUMABLE = "nonconsumable";
    
    /**
     * This flips to true only inside onServiceConnected, which runs some time after initInApp
     * returns, so purchase calls made before then find mService still null.
     */
    public static Boolean initialized = false;
    /**
     * QueryInventory refills this from the service's detail strings; a parse failure partway
     * through leaves only the entries read so far.
     */
    ArrayList<SkuDetails> purchaseList = new ArrayList<SkuDetails>();

    /**
     * Maps each product id to its lowercased purchase type, and its keys are the exact id list
     * sent in QueryInventory.
     */
    Hashtable<String, String> skuHash = new Hashtable<String, String>();

    
    /**
     * The first registration of an id wins and later calls with the same id are ignored, as are
     * blank ids or types. The type is lowercased but not trimmed, so " Consumable" is stored as "
     * consumable" and is treated as non-consumable.
     */
    public void AddProduct(String productId , String consumetype){
    	if(!skuHash.containsKey(productId)){
    		if(    productId.trim().length()>0 && consumetype.trim().length()>0){

    	    	logd("Adding Product: "+productId + "    purchaseType: "+consumetype.toLowerCase());
    	    	skuHash.put(productId, consumetype.toLowerCase());
    		}
    	}
    }
    
    /**
     * Asks the service for a purchase intent, using API version 3, item type "inapp" and a null
     * payload, then starts it with request code 1001, the case that onActivityResult handles.
     */
    public void LaunchPurchase(String id)
    {
    	Bundle buyIntentBundle ;
		try {
			//Getting the buy intent using the mservice proxy
			buyIntentBundle = mService.getBuyIntent(3, getActivity().getApplicationContext().getPackageName(),
			    id, "inapp", null);
			logd("In Bundle package:" + getActivity().getApplicationContext().getPackageName() + "   sku: "+id);
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		
			if(pendingIntent==null) logd("Pending Indent is Null.");
			
			// If the bundle held no BUY_INTENT, getIntentSender throws here and the error is only
			// logged, so the caller gets no event.
			try{
				//Calling the Google Service to Purchase from GUI
				getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
					       1001, new Intent(),  
					        0,
					        0,
					        0);
			}
			catch(Exception e){
				logd("Error Startin SenderForResult " + e.toString());
			}
		} catch (RemoteException e) {
			logd("Error Creating Buy or Pending Intent: "+e.toString());
		}
			
    }

    public void QueryInventory(){
    	// The remote query is posted to the UI thread, so this method returns before any details
    	// are fetched.
    	getActivity().runOnUiThread( new Runnable() {
						public void run() {
							if( skuHash.size() > 0 ){
								// Hashtable key order is unspecified, so the ids are sent in no
								// fixed order.
								ArrayList<String> additionalSkuList = Collections.list(skuHash.keys());
					
								Bundle skuDetails = new Bundle();
								skuDetails.putStringArrayList("ITEM_ID_LIST",additionalSkuList);
								
								Bundle skuDetailsBundle=null ;
								try {
									logd("Query Getting SKU Detail: ");
									skuDetailsBundle = mService.getSkuDetails( 3, getActivity().getApplicationContext().getPackageName(), "inapp", skuDetails );
								} catch (RemoteException e1) {
									logd("*** Error getting SKU Details *** ");	
								}
								
								int retCode = skuDetailsBundle.getInt("RESPONSE_CODE");
								if( retCode==BILLING_RESPONSE_RESULT_OK ){
									ArrayList<String> detailsList = skuDetailsBundle.getStringArrayList("DETAILS_LIST");
									if( detailsList==null ) return;
									try{
										// The old list is cleared only when the response code is
										// OK and a details list came back; on failure it keeps the
										// previous results.
										purchaseList.clear();
										for(int i=0;i<detailsList.size();i++){
											SkuDetails details = new SkuDetails("inapp", detailsList.get(i));
											logd("Query Successfull: " + details.getSku() + "   " + details.getPrice());	
											purchaseList.add(details);
										}
									}
									catch(JSONException ex){
										logd("Quering Inventory Failed");	
			
									}
								}else{
									logd("Fail to Query Products with RESPONSE_CODE = " + retCode);	
								}
							}else{
								//No products added in the skuList. Call  AddProducts( String skuId , String purchaseType)
								if(isLogEnabled)
									Log.e("Unity", "No products added in the SkuList. Call  AddProducts( String skuId , String purchaseType)");
							}
						}
    		});
    }
    
    // A Unity GameObject will call this to set the name of a listener object
    public void SetUnityCallbackListener( String name ) { 
       // Every event message goes to this name, so it must be set before any purchase or restore
       // finishes.
       unity_listener_name = name;
    }

    //Unity Sendmessage to GameObjects
    public void UnitySendMessage( String a, String b, String c ) {
        UnityPlayer.UnitySendMessage( a, b, c );
    }
  
    
    //Reference to Current Running Activity
    public Activity getActivity(){
	    return UnityPlayer.currentActivity;
	}

    //Call to get Restored Purchases
    public void getPurchases(){
    	// Returns silently unless the service has connected, at least one product is registered
    	// and the proxy is still set.
    	if(!initialized)
    		return;
    	
    	if(skuHash.size()<=0)
    		return;

    	if(mService==null)
    		return;
    	
    	Bundle ownedItems;
    	
    	
		try {
			if(isLogEnabled){
				logd("INAPP in getPurchases()  "+ (mService==null));
			}	
			// The last argument is passed as null, so only the single response the service returns
			// is read.
			ownedItems = mService.getPurchases(3, getActivity().getApplicationContext().getPackageName(), "inapp", null);
			if(isLogEnabled){
				logd("getPurchases() Called with package name = "+ getActivity().getApplicationContext().getPackageName());
			}	
			
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK){
			   ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

			   ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			   
			   for(int i=0; i<ownedSkus.size(); ++i){
				   logd("Owned SKU " + ownedSkus.get(i).toString() );   
			   }
			   
			   if(ownedSkus.size()==0){
				   logd("Owned SKU is Empty");   
			   }
			   
			   // showToast does nothing unless logging is enabled, so this message appears only in
			   // debug mode.
			   if(purchaseDataList.size()==0){
				   showToast("You have no purchases to restore." );
			   }
			   
			   // The data list and the sku list are read side by side, so entry i of each must
			   // describe the same purchase.
			   for (int i = 0; i < purchaseDataList.size(); ++i) {
			       String purchaseData = purchaseDataList.get(i);
			       String sku = ownedSkus.get(i);
			       
			       logd("Item Found: "+ sku);
			       
			       //Get the token from the purchase data
			       JSONObject json = null;
			       String token ="";
				    try {
						json = new JSONObject(purchaseData);
					    token = json.getString("purchaseToken");
					} catch (JSONException e) {
						logd("Error Getting Token::"+e.toString());
						// When parsing fails the token stays empty, and a consumable is still
						// passed to consumePurchase with that empty token.
						token = "";
					}
					
					try{
						
						//If current product consumable does consume the product
						if(skuHash.get(sku)!=null){
							String gotMsg = "";
							// A consumable is consumed again on restore and reported only when
							// consumePurchase returns 0; a non-consumable is reported at once.
							if(skuHash.get(sku).equals(CONSUMABLE)){
								
								int result = mService.consumePurchase(3, getActivity().getApplicationContext().getPackageName(), token);
								if(result==BILLING_RESPONSE_RESULT_OK){
									//Sending the event back to unity to handle purchase event from script.
									restoreSuccessfull(sku);	
								}
								gotMsg = "Product Buy Successfull - CONSUMABLE: "+sku;
							}
							else{
								//Sending the event back to unity to handle purchase event from script.
								restoreSuccessfull(sku);
								gotMsg = "Product Buy Successfull - NON-CONSUMABLE: "+sku;
							}
							logd(gotMsg);
							// This toast runs once for each registered item restored, not once per
							// call.
							showToast("Your purchases have been successfully restored." );
						}
					}
					catch (Exception e) {
					      logd("Error Consuming Product::"+e.toString());
			       }
			    }
			}else{
				logd("Getting Purchases Response!=0");
			}
		} catch (RemoteException e) {
			logd("Error While gettingpurchases::"+e.toString());	
			
		}
    }

    //Call to Init IAP API
    public void initInApp(String licensekey){
    	// Binding is skipped only after a connection has succeeded, because initialized is set in
    	// the callback and not here.
    	if(!initialized){
		    mServiceConn = new ServiceConnection() {
		       @Override
		       public void onServiceDisconnected(ComponentName name) {
		           // initialized stays true after a disconnect, so getPurchases relies on its null
		           // check of mService to stop.
		           mService = null;
		           logd("*** Inapp Service Connection Failed *** ");
		       }
		
		       @Override
		       public void onServiceConnected(ComponentName name, 
		          IBinder service) {
		           mService = IInAppBillingService.Stub.asInterface(service);
		           initialized = true;
		           logd("Inapp Service Connection Successfull");
		       }
		   };
		
	   	Intent  serviceIntent =
	       new Intent("com.android.vending.billing.InAppBillingService.BIND");
	   	// Setting the package limits the bind to the Play Store app's billing service.
	   	serviceIntent.setPackage("com.android.vending");
	   	//Service Connection Bind
	   	isBindService = getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    	}
    }
	
 
	/**
	 * Static so that onDestroy can unbind the same connection that initInApp created.
	 */
	private static ServiceConnection mServiceConn;
   

    Boolean isBindService = false;

    /**
     * Turns on both the Log output and the user-facing toasts, since showToast checks the same
     * flag.
     */
    public void isDebugEnabled(boolean mIsEnabled){
    	isLogEnabled = mIsEnabled;
    }
    
    //Call log for Debugging
	public void logd(String msg) {
		if(isLogEnabled)
			Log.d("Unity", msg);
		
	}
	//Call log for Debugging Levels
	public void logi(String msg) {
		if(isLogEnabled)
			Log.i("Unity", msg);
		
	}
	
	//Process Purchase Return Values based on Data and Result Code
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logd("***  onActivityResult: Request Code = " + requestCode + "       ResultCode = " + resultCode);
		
		// Only request code 1001, the one LaunchPurchase uses, is handled; other results are only
		// logged.
		switch (requestCode) {
	    case 1001: //request code used by LaunchPurchase
	        	try{
	        		
					// Any failure in this block, including null data or bad JSON, is caught below
					// and dropped, so Unity gets no event.
					String str = data.getStringExtra("INAPP_PURCHASE_DATA");
					if (resultCode == Activity.RESULT_OK ){ 

				        //---------------at this point purchase was complete-----------------------
						
						JSONObject jo = new JSONObject(str);
					    String sku = jo.getString("productId");
					    String token = jo.getString("purchaseToken");
					    String gotMsg = "";
					    
					    String foundProduct = skuHash.get(sku.trim());

					    // Logs every registered product and its type, to compare against the
					    // productId the service returned.
					    for(String k : skuHash.keySet())
					    {
					    	logd(k+":"+skuHash.get(k));
					    }
					    
					    if(foundProduct!=null){

					    	// This follows the same consume rule as getPurchases but reports
					    	// PurchaseSuccessfullEvent instead.
					    	if(skuHash.get(sku).equals(CONSUMABLE)){
							    //Consume Purchase
								int result = mService.consumePurchase(3, getActivity().getApplicationContext().getPackageName(), token);
								if(result==BILLING_RESPONSE_RESULT_OK){
									//Sending the event back to unity to handle purchase event from script.
									purchaseSuccessfull(sku);
								}
								gotMsg = "Product Buy Successfull - CONSUMABLE: "+sku;
							}
							else{
								//Sending the event back to unity to handle purchase event from script.
								purchaseSuccessfull(sku);
								gotMsg = "Product Buy Successfull - NON-CONSUMABLE: "+sku;
							}
						    
							logd(gotMsg);
					    }
					    else{
					    	//Product not exist in skulist
							gotMsg = " ****  Fail to Purchase  Sku is NULL  "+ (foundProduct==null);
							logd(gotMsg);
					    }
					}
	        	}
	        	catch(Exception ex){}
	        	
			break;
		}
	}

	//On Activty Destroy : UnBind the Service Connection with Google
	public void onDestroy(){
		// Unbinds only while the proxy is set, so after onServiceDisconnected has cleared it no
		// unbind is made.
		if(mService!=null)
			getActivity().unbindService(mServiceConn);
	}
	
	//Send Purchase Successfull Message to Unity GameObject
	void purchaseSuccessfull(String message){
		if(isLogEnabled)
			Log.i( "Unity", "UnitySendMessage " + unity_listener_name + "   " + message );
		
		// The sku is sent as the message argument to the listener's PurchaseSuccessfullEvent
		// method.
		UnitySendMessage(unity_listener_name,"PurchaseSuccessfullEvent", message);
	}
	
	//Send Restore Successfull Message to Unity GameObject
	void restoreSuccessfull(String message){
		if(isLogEnabled)
			Log.i( "Unity", "UnitySendMessage " + unity_listener_name + "   " + message );
		
		// The sku is sent to the listener's RestoreSuccessfullEvent method, one message for each
		// restored item.
		UnitySendMessage(unity_listener_name,"RestoreSuccessfullEvent", message);
	}
	

	//Call to show toast
	 public void showToast(final CharSequence msg){
		 if(!isLogEnabled)
			 return;
		 
		 
		 // Toasts must be shown on the UI thread, and getPurchases may not be running on it.
		 getActivity().runOnUiThread( new Runnable() {
			 		public void run() {
			 			Toast.makeText( getActivity(), msg, Toast.LENGTH_SHORT ).show();
			 		}
		 });
	 }

}
