/*
 * Converts coordinates between two offset systems, formats them, and starts driving navigation in
 * an installed map app. startNavigation checks the coordinates and asks getMapInstallList for
 * installed apps. That list is built from the parallel mapPackage and mapNames arrays via
 * isInstalled. showNavigationDialog then lists those names in a BottomItemDialog, and a tap
 * matches the name back to goToBaiduMap, goToGaodeMap or goToTencentMap. Every dialog and intent
 * goes through the activity held in mContext.
 */
package cn.lorlavel.wzlibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import cn.lorlavel.wzlibrary.R;
import cn.lorlavel.wzlibrary.model.LatLng;
import cn.lorlavel.wzlibrary.ui.BottomItemDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapUtils {
    public AppCompatActivity mContext;

    public static AMapLocation currentMapLocation;

    /**
     * Parallel to mapNames by index: entry i of each names the same app, and both
     * getMapInstallList and the click handler rely on that pairing.
     */
    public String[] mapPackage = {"com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map"};
    public String[] mapNames = {"百度地图","高德地图","腾讯地图"};
    public Map<String, String> map;
    /**
     * Placeholder shown as the only dialog row when no listed app is installed; it matches no
     * entry of mapNames, so tapping it launches nothing.
     */
    public String emptyItem = "您的手机还没有下载可用地图应用\n请下载后使用导航功能";

    public MapUtils(AppCompatActivity mContext) {
        this.mContext = mContext;
    }

    /**
     * Reverses GCJ2BD's steps: removes the fixed 0.0065/0.006 shift, then subtracts the sinusoidal
     * radius and angle terms in polar form. Those terms are evaluated at the shifted point, so the
     * round trip is approximate. Longitude 116.404 gives x = 116.3975 before the polar step.
     */
    public static LatLng BD2GCJ(LatLng b) {
        double bd_lon = b.longitude;
        double bd_lat = b.latitude;
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        LatLng latLng = new LatLng(gg_lat, gg_lon);
        return latLng;
    }

    /**
     * Adds tiny sinusoidal terms to the point's polar radius and angle, then shifts by +0.0065
     * longitude and +0.006 latitude. goToBaiduMap runs its destination through this.
     */
    public static LatLng GCJ2BD(LatLng g) {
        double bd_lon,bd_lat;
        double gg_lon = g.longitude * 1.0D;
        double gg_lat = g.latitude * 1.0D;
        double x = gg_lon;
        double y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002D * Math.sin(y * Math.PI);
        double theta = Math.atan2(y, x) + 0.000003D * Math.cos(x * Math.PI);
        bd_lon = z * Math.cos(theta) + 0.0065D;
        bd_lat = z * Math.sin(theta) + 0.006D;
        return new LatLng(bd_lat,bd_lon);
    }

    /// 将GPS定位的坐标系转换成高德的坐标系
    public static DPoint getDdPoint(Location location, Context ctx) {

        // The point is read as raw GPS and converted by the AMap SDK. Any exception is printed and
        // null is returned, so callers must check for null.
        CoordinateConverter converter = new CoordinateConverter(ctx);
        converter.from(CoordinateConverter.CoordType.GPS);
        DPoint desLatLng = new DPoint(location.getLatitude(), location.getLongitude());
        try {
            converter.coord(desLatLng);
            return converter.convert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取格式化的纬度
     */
    public static String getFormatLocation(double location) {
        // Only long decimal strings are trimmed. 39.9087243 has 10 characters and is returned as
        // is, while 116.4071234 has 11 and is cut down to 116.407123.
        if (String.valueOf(location).length() > 10) {
            // Uses the default locale, so the decimal separator may differ from the '.' used in
            // the else branch; DOWN truncates rather than rounds.
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(6);
            nf.setRoundingMode(RoundingMode.DOWN);
            return nf.format(location);
        } else {
            return String.valueOf(location);
        }
    }

    /**
     * 跳转百度地图
     */
    private void goToBaiduMap(String address, String latStr, String lngStr) {
        Intent intent = new Intent();
        // Only the Baidu route converts the coordinates with GCJ2BD; the other two apps get lat
        // and lng exactly as passed in.
        LatLng latLng = GCJ2BD(new LatLng(Double.parseDouble(latStr), Double.parseDouble(lngStr)));
        // Destination is given as latlng plus a name label, with driving mode and this app's
        // package name as the source.
        intent.setData(Uri.parse("baidumap://map/direction?destination=latlng:" + latLng.latitude + "," + latLng.longitude + "|name:" + address + "&mode=driving&src=" + mContext.getPackageName()));
        mContext.startActivity(intent); // 启动调用
    }

    private void goToGaodeMap(String address, String latStr, String lngStr) {
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=").append("amap");
        stringBuffer.append("&lat=").append(latStr)
                .append("&lon=").append(lngStr)
                .append("&keywords=" + address)
                .append("&dev=").append(0)
                .append("&style=").append(2);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        // Pinning the intent to the AMap package stops any other app that handles the same scheme
        // from receiving it.
        intent.setPackage("com.autonavi.minimap");
        mContext.startActivity(intent);
    }

    /**
     * 腾讯地图
     */

    private void goToTencentMap(String address, String latStr, String lngStr) {
        // Route plan in drive mode with the destination as "lat,lng" and the address as its label;
        // unlike the AMap intent, no target package is set.
        StringBuffer stringBuffer = new StringBuffer("qqmap://map/routeplan?type=drive")
                .append("&tocoord=").append(latStr).append(",").append(lngStr)
                .append("&to=" + address);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        mContext.startActivity(intent);

    }


    /**
     * Reports only whether the GPS provider is on; a device with only network location enabled
     * returns false.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGPSEnabled;

    }


    ///获取地图安装列表
    public List<String> getMapInstallList(){

        // The name-to-package map is rebuilt on every call from the two parallel arrays.
        map = new HashMap<>();
        for (int i = 0;i<mapPackage.length;i++){
            map.put(mapNames[i],mapPackage[i]);
        }

        List<String> list = new ArrayList<>();
        // Results come out in mapPackage order, whatever order the apps were installed in.
        for (int i= 0;i<mapPackage.length;i++){
            if (isInstalled(mContext,mapPackage[i])){
                list.add(mapNames[i]);
            }
        }
        return list;
    }

    public boolean isInstalled(Context context,String packagename){
        // Fetches the whole installed package list and scans it for an exact name match.
        // getMapInstallList calls this once per candidate, so the list is fetched three times.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);

        if (packageInfos != null){
            for (PackageInfo packageInfo: packageInfos) {
                if (packageInfo.packageName.equals(packagename)){
                    return true;
                }
            }
        }
        return false;
    }

    public void showNavigationDialog(final List<String> mapList,String address,String lat,String lng){

        String  title;
        // mapList must hold at least one item or get(0) throws; startNavigation always passes a
        // non-empty list. The placeholder alone gets the sure_str button, a real list gets
        // cancel_str.
        if (mapList.get(0).equals(emptyItem)){
            title = mContext.getString(R.string.sure_str);
        }else {
            title = mContext.getString(R.string.cancel_str);
        }

        BottomItemDialog bottomItemDialog = new BottomItemDialog(mContext,mapList,title,null);

        bottomItemDialog.setOnItemClickListener(new BottomItemDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Matches on the row's text rather than its position, because the list holds only
                // installed apps and index 0 need not be mapNames[0].
                if (mapList.get(position).equals(mapNames[0])){
                    goToBaiduMap(address,lat,lng);
                }else if (mapList.get(position).equals(mapNames[1])){
                    goToGaodeMap(address,lat,lng);
                }else if (mapList.get(position).equals(mapNames[2])){
                    goToTencentMap(address,lat,lng);
                }
            }
        });

        bottomItemDialog.showDialog();
    }

    public void startNavigation(String address,String lat,String lng){

        // Null or empty lat or lng skips navigation entirely, with no dialog shown.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)){
            List<String> mapList = getMapInstallList();
            if (mapList != null && mapList.size()>0){
                showNavigationDialog(mapList,address,lat,lng);
            }else {
                // With no listed app installed, the dialog still opens with emptyItem as its
                // single row.
                List<String> mList = new ArrayList<>();
                mList.add(emptyItem);
                showNavigationDialog(mList,address,lat,lng);
            }
        }

    }
}
