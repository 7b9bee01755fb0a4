/*
 * Lets the user pick a delivery position on a map and returns it to the screen that started this
 * one. onCreate sets up helpers and views, reads the passed Address and centres the map on the
 * cached device location. If an address was passed, it is geocoded and the map moves to the match.
 * Dragging the map, a keyword search or a location update changes the shared lat and lng fields,
 * and a reverse lookup on the thread pool posts the matching address text back through the
 * handler. Confirming in determine() writes lat and lng into the launching intent with result code
 * 200 and finishes.
 */
package com.mironor.ideliver.shanghu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.Address;
import com.mironor.ideliver.bean.ShopListMap;
import com.mironor.ideliver.rotation3d.RotationHelper;
import com.mironor.ideliver.util.AddressUtil;
import com.mellenor.utils.Configure;
import com.mironor.ideliver.util.FloatingFunc;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.WebService;
import com.mironor.ideliver.view.StrokenTextView;
import com.map.AddressListener;
import com.map.LocationUtils;
import com.map.MyAddress;
import com.map.TapControlledMapView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 参见的MapActivity 
 *
 */
public class RefMapActivity extends MapActivity implements View.OnClickListener{
    
    private static final String TAG = "ShanghuMapActivity";
    private static final int MSG_REFRESH_SHOPS = 0;    //刷新商户
    private static final int MSG_AUTO_ADDRESS_HINT = 1;    //自动刷新地址
    private static final int MSG_REFRESH_ADDRESS = 2;  //刷新地址
    /**查找地点的缩放等级***/
    private static final int[] ZOOM_LEVEL = {16,15,14,13,12,11};
    private int  zoomLevel = 0;
    /**
     * These degree values are what determine() returns; transform() and the geocode callbacks
     * overwrite them.
     */
    private double lat = 0;     //当前选定位置的纬度;
    private double lng = 0;     //当前选定位置的经度;
    private double oldLat = 0;
    private double oldLng = 0;
    /**地图view***/
    private TapControlledMapView mapView;
    /**
     * Hidden whenever a touch or drag starts on the map.
     */
    private ImageView bule;
    /**地图控制**/
    private MapController mc;
    /**全屏按钮**/
    private View fullScreen;
    /**全屏标志***/
    private boolean isFullScreen = false;
    /**附近按钮**/
    private View fujin;
    /**目的地***/
    private View mudidi;
    private TextView searchText;
    /**头部view**/
    private View home;
    /***黑色半透明遮罩***/
    private View black;
    /***搜索按钮和搜索取消按钮***/
    private View sousou;
    private TextView refAddressText;
    /**
     * Set true by onSearch and the mudidi tab, and false by the fujin tab.
     */
    private boolean searchTargePosition = false;
    private TextView cancel;
    private TextView right;
    private InputMethodManager imm;
    /**
     * 是否添加新地址
     */
    private boolean add=true;
    /*** 获取定位经纬度***/
    int centerLat,centerLng;
    /******搜索的地址******/
    private String address;    
    private BiandangAPP app;

    /**
     * Filled in initMapView as a box around the located position.
     */
    private double minLat = 0;
    private double maxLat = 0 ;
    private double minLng = 0;
    private double maxLng = 0;
    /***获取当前的位置***/
    private GeoPoint positionNow;
    private ProgressDialog progress;
    /**
     * Read from the intent extra "address" and may be null; then no geocode runs, but determine()
     * still reads its Address field.
     */
    private Address oldAddress = null;
    /**
     * Destination text shown by the mudidi tab; replaced by search results and location updates,
     * and cleared when a search geocode returns a non-zero status.
     */
    private MyAddress targetAddress;
    private RotationHelper rotationHelper;
    private MyAnimationListener animationListener;
    private ThreadPoolManager mThreadPoolManager;
    private WebService mWebService;
    private List<GeoPoint> mGeoPoints;
    /**
     * Starts empty, so the label shows nothing when no cached address exists.
     */
    private String oldAddressName = "";
    private LocationUtils locationUtils;
    /**
     * Destination point in microdegrees; while it is null, the mudidi tab shows a toast and
     * initTargetPoint returns early.
     */
    private GeoPoint targetPoint;
    /**
     * Created with the activity on the main thread, so messages sent from worker threads are
     * handled where views may be changed.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_ADDRESS:
            {
                // Text built by reverseAddress, with coordinates appended when that display is
                // enabled.
                String address = (String)msg.obj;
                refAddressText.setText(address);
            }
                break;
            case MSG_REFRESH_SHOPS:
                progress.dismiss();
                break;
            // MSG_AUTO_ADDRESS_HINT, sent by initTargetPoint, has no case and ends here.
            default:
                break;
            }
        };
    };
    /**
     * Holds the last result fetched by either getShopListMap overload.
     */
    private ShopListMap mShopListMap = null;
    /**
     * Each update is handled on the UI thread, where it replaces targetAddress (null allowed) and
     * passes it to initTargetPoint.
     */
    private AddressListener addressUpdateListener = new AddressListener(){
        public void onAddress(final MyAddress addr)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    targetAddress = addr;
                    if(targetAddress==null)initTargetPoint(null);
                    else initTargetPoint(targetAddress);
                }
            });
        }
    };
    
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // initUtils runs first so imm, locationUtils and the thread pool exist before they are
        // used. oldAddress must be read before initMapView, which geocodes it.
        initUtils();
        initView();
        oldAddress = (Address) getIntent().getSerializableExtra("address");
        initMapView();
        initMyPosition();
    }
    
    private void initView() {
        
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉窗口标题
        home = View.inflate(this, R.layout.ref_map, null);
        setContentView(home);
        ((StrokenTextView) findViewById(R.id.title)).setText("送达位置");
        black = findViewById(R.id.black);
        black.setOnClickListener(this);
        fullScreen = findViewById(R.id.full_screen);
        fujin = findViewById(R.id.fujin);
        mudidi = findViewById(R.id.mudidi);
        mudidi.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        fujin.setOnClickListener(this);
        right = (TextView) findViewById(R.id.right);
        right.setBackgroundResource(R.raw.btn_finish);
        right.setOnClickListener(this);
        // The back button is found inside the head view; the R.id.left case in onClick handles it.
        home.findViewById(R.id.head).findViewById(R.id.left).setOnClickListener(this);
        mapView = (TapControlledMapView) findViewById(R.id.bmapsView);
        searchText = (TextView) findViewById(R.id.search_text);
        searchText.setOnClickListener(this);
        sousou = findViewById(R.id.sousou);
        findViewById(R.id.search).setOnClickListener(this);
        cancel = (TextView) findViewById(R.id.cancel);
        
        cancel.setOnClickListener(this);
        app = (BiandangAPP) getApplication();
        refAddressText = (TextView) findViewById(R.id.ref_address_text);
        bule = (ImageView)findViewById(R.id.ref_map_bule);
        
        // One dialog is shared by every geocode search and dismissed by its callback or by
        // MSG_REFRESH_SHOPS. It is cancelable so the user can leave a slow lookup.
        progress = new ProgressDialog(this);
        progress.setMessage("搜索中，请稍等！");
        progress.setCancelable(true);
    }
    
    private void initUtils()
    {
        mGeoPoints = new ArrayList<GeoPoint>();
        mWebService = WebService.getInstance(this);
        mThreadPoolManager = ThreadPoolManager.getInstance();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        locationUtils =  LocationUtils.getInstance();
        // Configure.init runs before screenWidth and screenHeight are read, putting the rotation
        // pivot at the screen centre; for example, 1080x1920 gives (540, 960).
        Configure.init(this);
        rotationHelper = new RotationHelper(animationListener,new Point(Configure.screenWidth/2,Configure.screenHeight/2));
        animationListener = new MyAnimationListener();
    }
    
    protected void onResume() {
        super.onResume();
        // Marks this activity as the app's current one while it is in the foreground; onPause
        // clears it.
        BiandangAPP.now = this;
        MobclickAgent.onResume(this);// 统计时长
    }
    protected void onPause() {
        super.onPause();
        BiandangAPP.now = null;
        MobclickAgent.onPause(this);
    }

    
    protected void onDestroy() {
        //注销定位监听
        locationUtils.removeAddressUpdateListener(addressUpdateListener);
        // Removing addressUpdateListener before stopping keeps later location updates from
        // reaching initTargetPoint on this screen.
        locationUtils.stop();
        // If closing the popup throws, the error is only printed, so super.onDestroy still runs.
        try {
            FloatingFunc.close(RefMapActivity.this);
        } catch (Exception e) {
            System.out.println("myDialog取消，失败！");
        }
        
        super.onDestroy();
    }
    
    /**
     * Geocodes the address field on the thread pool and moves the map to the first match. The
     * dialog is shown on the UI thread first; the worker then either starts the geocode or, for an
     * empty keyword, sends MSG_REFRESH_SHOPS.
     */
    private void search(){
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                progress.show();
            }
        });    
        Runnable run = new Runnable() {
            
            @Override
            public void run() {
                // A null or empty keyword skips geocoding.
                if (!TextUtils.isEmpty(address)) {
                    AddressUtil.searchAddress2(address,
                            new GeocodeSearch.OnGeocodeSearchListener() {
                                
                                @Override
                                public void onRegeocodeSearched(
                                        RegeocodeResult regeocodeResult,
                                        int i) {
                                    
                                }
                                
                                @Override
                                public void onGeocodeSearched(
                                        GeocodeResult result, int i) {
                                    // The dialog is dismissed before the result is checked, so it
                                    // also closes on failure.
                                    progress.dismiss();
                                    
                                    // Only status 0 proceeds. Any other status clears the
                                    // destination, so the mudidi tab refuses to switch until a
                                    // later search succeeds.
                                    if (i == 0) {
                                        if (result != null && result.getGeocodeAddressList() != null) {
                                                List<GeocodeAddress> searchAdd = result.getGeocodeAddressList(); 
                                                if(searchAdd.size() > 0){
                                                    // Only the first match is used.
                                                    GeocodeAddress tmp = searchAdd.get(0);
                                                    //搜索区域。
                                                    if(tmp!=null&&BiandangAPP.selectCity!=null){
                                                            // Degrees are scaled to integer microdegrees for
                                                            // GeoPoint, so 31.2304 becomes 31230400; the cast
                                                            // truncates toward zero.
                                                            targetPoint = new GeoPoint((int) (tmp.getLatLonPoint().getLatitude() * 1E6),
                                                                    (int) (tmp.getLatLonPoint().getLongitude() * 1E6));
                                                            targetAddress = new MyAddress();
                                                            targetAddress.address = address;
                                                            
                                                            // transform copies the point into lat/lng so
                                                            // determine() returns the searched spot.
                                                            // reverseAddress then replaces the label with the
                                                            // formatted address for that point.
                                                            transform(targetPoint);
                                                            reverseAddress(lat, lng);
                                                            
                                                            // Centring goes through runOnUiThread so the map is
                                                            // moved on the main thread.
                                                            runOnUiThread(new Runnable() {
                                                                
                                                                @Override
                                                                public void run() {
                                                                    mc.setCenter(targetPoint);
                                                                    
                                                                }
                                                            });
                                                    }
                                                    // The keyword is cleared after any non-empty match
                                                    // list, even when no point was set because
                                                    // selectCity is null. A repeated search() without a
                                                    // new keyword therefore takes the empty branch.
                                                    address = "";
                                                }
                                        }
                                      } else {
                                        targetPoint = null;
                                        targetAddress = null;
                                      }
                                    
                                }
                            });
                } else {
                    // MSG_REFRESH_SHOPS's handler dismisses the progress dialog. It is
                    // sent when address is empty; otherwise the geocode callback closes the dialog.
                    handler.sendEmptyMessage(MSG_REFRESH_SHOPS);
                }
            }
        };
        mThreadPoolManager.executeTask(run);
    }    
    
    /**
     * 根据指定的经纬度获取商户信息.
     * @param latcemter
     * @param loncenter
     * @param shtype
     */
    
    private ShopListMap getShopListMap(double latcemter,double loncenter ,String shtype){
        // Runs synchronously and returns the web service's result. BiandangAPP.selectCity must be
        // non-null, because its CityCode is read.
        mShopListMap = mWebService.SearchSaleShopMap(latcemter,loncenter ,shtype,BiandangAPP.selectCity.CityCode);
        return mShopListMap;
    }
    /**
     * 根据目标地址搜索商户信息
     * @param address
     * @param shtype
     * @return
     */
    private ShopListMap getShopListMap(String address,String shtype){
        // Works like the coordinate overload but searches by address text; it also requires
        // selectCity.
        mShopListMap = mWebService.SearchSaleShopMap(address,shtype,BiandangAPP.selectCity.CityCode);
        return mShopListMap;
    }
    /**
     * 地址初始化
     */
    private void initMapView() {
        // The controller is taken before the location check, so initMyPosition and onClick have mc
        // even when no location exists.
        mc = mapView.getController();
        mapView.setSatellite(false); // 设置为普通地图模式
        // Location is cached as strings, and an empty latitude means no fix. The method then
        // returns with targetPoint and positionNow still null and no map listener or location
        // listener registered.
        if (TextUtils.isEmpty(locationUtils.getLatitude(getApplicationContext()))) { // 没有定位信息时
            Toast.makeText(this, "无法获取定位信息", Toast.LENGTH_LONG).show();
            return;
        } else
        {
            lat = Double.parseDouble(locationUtils.getLatitude(getApplicationContext()));
            lng = Double.parseDouble(locationUtils.getLongitude(getApplicationContext()));
            // The box extends 0.6 degrees each way; for example, lat 31.0 gives 30.4 to 31.6.
            minLat = lat - 0.6;
            maxLat = lat + 0.6;
            minLng = lng - 0.6;
            maxLng = lng + 0.6;
            // Truncating cast to microdegrees; for example, 121.4737 becomes 121473700.
            centerLat = (int) (lat * 1E6);
            centerLng = (int) (lng * 1E6);
            if (locationUtils.getMyAddress(getApplicationContext()) != null) {
                oldAddressName = locationUtils.getMyAddress(getApplicationContext()).address;
            }
            refAddressText.setText(oldAddressName);
            
            // The passed address is geocoded asynchronously. The code below still centres on the
            // device location first, and the callback later recentres on the match.
            if (oldAddress != null) {
                progress.show();
                AddressUtil.searchAddress2(oldAddress.Address,
                        new GeocodeSearch.OnGeocodeSearchListener() {
                            
                            @Override
                            public void onRegeocodeSearched(
                                    RegeocodeResult regeocodeResult,
                                    int i) {
                                
                            }
                            
                            @Override
                            public void onGeocodeSearched(
                                    GeocodeResult result, int i) {
                                progress.dismiss();

                                // On status 0 with a match, the first result overrides lat, lng
                                // and the label, so confirming without moving returns the passed
                                // address's coordinates.
                                if (i == 0) {
                                    if (result != null && result.getGeocodeAddressList() != null) {
                                            List<GeocodeAddress> tmp = result.getGeocodeAddressList(); 
                                            if(tmp != null && tmp.size() > 0){
                                                GeocodeAddress geocodeAddress = tmp.get(0);
                                                lat = geocodeAddress.getLatLonPoint().getLatitude();
                                                lng = geocodeAddress.getLatLonPoint().getLongitude();
                                                centerLat = (int) (lat * 1E6);
                                                centerLng = (int) (lng * 1E6);
                                                oldAddressName = geocodeAddress.getFormatAddress();
                                                positionNow = new GeoPoint(centerLat, centerLng);
                                                mc.setCenter(positionNow);
                                                refAddressText.setText(oldAddressName);
                                                mapView.setBuiltInZoomControls(false);
                                                mapView.setOnMapViewChangedListener(new MyOnMapViewChangedListener());
                                                locationUtils.addAddressUpdateListener(addressUpdateListener);
                                                
                                            }
                                            
                                          }
                                              
                                }
                                
                            }
                        });
            }
            
            // Seeds the destination with the current position so the mudidi tab works before any
            // search.
            targetAddress = new MyAddress();
            targetAddress.address = oldAddressName;
            targetPoint = new GeoPoint(centerLat, centerLng);
            positionNow = new GeoPoint(centerLat, centerLng);
            mc.setCenter(positionNow);
            // The map starts at zoom level 18.
            mc.setZoom(18);
            mapView.setBuiltInZoomControls(false);
            // From here on, dragging the map drives lat/lng and the address label through
            // MyOnMapViewChangedListener.
            mapView.setOnMapViewChangedListener(new MyOnMapViewChangedListener());
            // Location updates reach initTargetPoint through addressUpdateListener until onDestroy
            // removes it.
            locationUtils.addAddressUpdateListener(addressUpdateListener); 

            
        }

    }
    
    /**
     * Ties map gestures to the address label. A touch or drag shows the loading text once and
     * hides bule; lifting the finger sets lat/lng to the reported point and starts a reverse
     * lookup.
     */
    private class MyOnMapViewChangedListener implements TapControlledMapView.OnTouchEventListener {
        
        @Override
        public void onPointerUP(GeoPoint geoPoint) {
            // A null point is ignored, keeping the previous selection.
            if (geoPoint != null) {
                transform(geoPoint);
                reverseAddress(lat,lng);
            }
        }
        
        @Override
        public void onPointerDown(GeoPoint geoPoint) {
            // flag limits the loading text to once per gesture. reverseAddress sets it back to
            // true only after a successful lookup; after a failed one, the label just keeps
            // showing the loading text.
            if (flag) {
                refAddressText.setText(RefMapActivity.this.getString(R.string.loading));
                flag = false;
            }
            bule.setVisibility(View.GONE);
        }
        
        @Override
        public void onPointerMove(GeoPoint geoPoint) {
            if (flag) {
                refAddressText.setText(RefMapActivity.this.getString(R.string.loading));
                flag = false;
            }
            bule.setVisibility(View.GONE);

        
        }

    }
    
    /**
     * 地图第一次初始化的位置
     */

    private void initTargetPoint(MyAddress targetAddress) {

        // Without a destination point nothing is built. The toast appears only when the update
        // carried no address.
        if (this.targetPoint == null) {
            if(targetAddress==null)Toast.makeText(this, getString(R.string.map_info1), Toast.LENGTH_LONG).show();
            return;
        }
        
        // Builds a display string. With a province, an isZhixia address gets only the province in
        // front, otherwise province then city; for example, province P, city C and address A give
        // "PC A".
        String addr = "";
        if(targetAddress!=null){
            if(targetAddress.province!=null){
                if(targetAddress.isZhixia)addr+= (targetAddress.province+" ");
                else addr+= (targetAddress.province + targetAddress.city+" ");                    
                addr+= (targetAddress.address );
            }else addr+= (targetAddress.address);
        }
        
        // Posted 50 ms later, and only for a real address.
        if(targetAddress!=null) handler.sendMessageDelayed(handler.obtainMessage(MSG_AUTO_ADDRESS_HINT), 50);
    }    
    
    /**
     * 显示定位坐标
     * 
     * */
    private void initMyPosition() {
        // positionNow is null when initMapView found no location, so the map stays where it was.
        if (positionNow != null) mc.setCenter(positionNow);
    }

    
    /**
     * Required by MapActivity; no route is drawn on this map.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    
    public void onBackPressed() {
        // The exit transition is set right after finish so it applies to this screen closing.
        finish();
        // another activity come in and current activity goes out
        overridePendingTransition(R.anim.no_change, R.anim.left2right);
    }

    public void onClick(View v) {
        // One listener serves every button, dispatched by view id.
        switch (v.getId()) {
        case R.id.left:// 返回
            finish();
            // another activity come in and current activity goes out
            overridePendingTransition(R.anim.no_change, R.anim.left2right);
            break;
        // The finish button asks for confirmation before returning the position.
        case R.id.right:
            determine();
            break;
        case R.id.search:// 搜索。
            onSearch();
            break;
        case R.id.cancel: // 取消搜索。搜索地址
            // Cancel and the dark mask both close search mode the same way: they hide the mask and
            // the cancel button and dismiss the keyboard.
            cancel.setVisibility(View.GONE);
            black.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            break;
        case R.id.black: // 取消搜索的半透明蒙版。
            cancel.setVisibility(View.GONE);
            black.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            break;
        case R.id.search_text: // 搜索文本框。
            // Tapping the search box enters search mode by showing the mask, which a tap closes
            // again.
            cancel.setVisibility(View.VISIBLE);
            black.setVisibility(View.VISIBLE);
            break;
        case R.id.ref_map_bule:
            determine();
            break;
        case R.id.full_screen:// 全屏
            // Toggles full screen. The window flag hides the status bar, the search bar is hidden
            // or shown, and the button background swaps to match the state.
            if (isFullScreen) {
                fullScreen.setBackgroundResource(R.drawable.ditu_beijing);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                findViewById(R.id.sousou).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.sousou).setVisibility(View.GONE);
                fullScreen
                        .setBackgroundResource(R.drawable.ditu_beijing4);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            isFullScreen = !isFullScreen;
            break;
        case R.id.fujin:// 附近。

            // Back to nearby: clearing address makes a later search() take the empty branch. The
            // map recentres on the cached device location without touching lat/lng.
            searchTargePosition = false;
            address = null;
            fujin.setBackgroundResource(R.drawable.ditu_beijing2);
            mudidi.setBackgroundResource(R.drawable.ditu_beijing3);
            if (TextUtils.isEmpty(locationUtils.getLatitude(getApplicationContext()))) {
                Toast.makeText(this, "无法获取定位信息", Toast.LENGTH_LONG).show();
                break;
            }
            // Same truncating microdegree conversion as in initMapView.
            int lat0 = (int) (Double.parseDouble(locationUtils.getLatitude(getApplicationContext())) * 1E6);
            int lng0 = (int) (Double.parseDouble(locationUtils.getLongitude(getApplicationContext())) * 1E6);
            if (locationUtils.getMyAddress(getApplicationContext()) != null) {
                refAddressText.setText(locationUtils.getMyAddress(getApplicationContext()).address);
            }
            mc.setCenter(new GeoPoint(lat0, lng0));
            break;
        case R.id.mudidi:// 目的地。
            // Switching to the destination needs a point from initMapView or a successful search.
            // The return here exits onClick.
            if (targetPoint == null) {
                Toast.makeText(this, "请选择目的地", Toast.LENGTH_LONG).show();
                return;
            }
            searchTargePosition = true;
            fujin.setBackgroundResource(R.drawable.ditu_beijing3);
            mudidi.setBackgroundResource(R.drawable.ditu_beijing2);
            if (targetAddress != null) {
                refAddressText.setText(targetAddress.address);
            }
            mc.setCenter(targetPoint);
            break;
        default:
            break;
        }

    }
    
    /**
     * 判断提示
     */
    private void determine() {
        // oldAddress must be non-null, because its Address is quoted in the prompt next to the
        // current label text.
        View view = UIUtils.getPopMsgView(this, "我有外卖", "请确定输入的\"" + oldAddress.Address
                + "\"是否在\""+refAddressText.getText().toString()+"\"附近?", "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm closes the popup, then returns lat and lng under "lat" and "lng" in the
                // intent that started this activity, with result code 200.
                FloatingFunc.close(RefMapActivity.this);
                
                Intent intent = RefMapActivity.this.getIntent();                
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                RefMapActivity.this.setResult(200, intent);
                RefMapActivity.this.finish();
            }
        }, "取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FloatingFunc.close(RefMapActivity.this);
            }
        });

        FloatingFunc.show(this, view);
    }    
    
    /**
     * Records the direction before starting, so onAnimationEnd knows what to do. Entering turns
     * the main view from 90 to 0 degrees; leaving turns it from 0 to 90.
     */
    private void startAnimation(boolean enter) {
        animationListener.setEnter(enter);
        if(enter)rotationHelper.applyLastRotation(findViewById(R.id.main), 90.0f, 0.0f);
        else rotationHelper.applyFirstRotation(findViewById(R.id.main), 0.0f, 90.0f);
        
    }
    
    /**
     * Acts when a rotation ends: after leaving it finishes the activity, and after entering it
     * starts a search if a city is selected.
     */
    class MyAnimationListener implements Animation.AnimationListener {
        private boolean enter = false;
        public MyAnimationListener() {
            
        }
        @Override
        public void onAnimationStart(Animation animation) {
            
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // Leaving ends the screen. Entering shows the dialog and runs search(), which shows it
            // again on the UI thread.
            if(!enter)RefMapActivity.this.finish();
            else{
                if(BiandangAPP.selectCity!=null){
                    progress.show();
                    search();
                }
            }
        }
        public void setEnter(boolean enter){
            this.enter = enter;
        }
    }  
    
    //按输入的关键字搜索地址
    public void onSearch(){
        // Closes search mode, passes the keyword to search() through the address field and then
        // empties the box.
        String key = searchText.getText().toString();
        if (TextUtils.isEmpty(key)) {
            Toast.makeText(RefMapActivity.this, "搜索关键字为空", Toast.LENGTH_LONG).show();
        } else {
            cancel.setVisibility(View.GONE);
            black.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
            // search() reads address later on a worker thread, and its callback clears it after a
            // match.
            address = key;
            searchTargePosition = true;
            
            search();

            // The box can be emptied at once, because the keyword is already held in address.
            searchText.setText("");
        }
    }
    
    /**
     * Enter starts a search from anywhere in the activity.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        // Both the down and up events of one Enter press arrive here. The first runs onSearch,
        // which empties the box, so the second finds an empty key and does nothing. Returning true
        // keeps Enter from reaching any view, even when the box is empty.
        case KeyEvent.KEYCODE_ENTER:
            String key = searchText.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                onSearch();
            }
            return true;
        }// end switch
        return super.dispatchKeyEvent(event);
    }
    
    private void transform(GeoPoint geoPoint) {
        // Converts microdegrees back to degrees and stores them as the selected position; for
        // example, 31230400 becomes 31.2304.
        lat = geoPoint.getLatitudeE6() / 1E6;
        lng = geoPoint.getLongitudeE6() / 1E6;
    }   
    
    /**
     * True when the label may switch to the loading text. The first touch of a gesture clears it,
     * and a successful reverse lookup restores it.
     */
    private boolean flag = true;//状态 改变。
    /**
     * Looks up the address for a point on the thread pool. The parameters shadow the fields, so
     * the request uses the values passed at call time even if lat/lng change meanwhile. Only
     * status 0 with a formatted address updates the label, through MSG_REFRESH_ADDRESS; other
     * results leave both the label and flag unchanged.
     */
    private void reverseAddress(final double lat, final double lng) {         
        Runnable run = new Runnable() {
            
            @Override
            public void run() {
                AddressUtil.regeoCodeSearch(lat, lng,new GeocodeSearch.OnGeocodeSearchListener(){
                    
                    @Override
                    public void onRegeocodeSearched(
                            RegeocodeResult regeocodeResult,
                            int i) {
                        if (i == 0) {
                            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null 
                                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                                StringBuffer sb = new StringBuffer();
                                RegeocodeAddress ret = regeocodeResult.getRegeocodeAddress();
                                sb.append(ret.getFormatAddress());
                                // When the app's isShowLatLng is set, the coordinates are appended
                                // on separate lines.
                                if(app.isShowLatLng)sb.append("\n,纬度:" + lat).append("\n,经度:"+lng);
                                Message msg = Message.obtain();
                                msg.what = MSG_REFRESH_ADDRESS;
                                msg.obj = sb.toString();
                                // Sent through the handler so the label changes on the main
                                // thread.
                                handler.sendMessage(msg);
                                flag = true;                                
                            }
                            
                        }
                        
                    }
                    
                    @Override
                    public void onGeocodeSearched(GeocodeResult result,
                            int rCode) {
                        
                    }
                    
                });
            }
        };
        mThreadPoolManager.executeTask(run);
        
    
    } 


}
