/*
 * Runs the sign-in and sign-out flow against a customer's stored coordinates and reports outcomes
 * through the nested callback interfaces, not return values. The setting lookups (app location
 * allowed, attendance location used, allowed deviation) and the today-sign checks each run one
 * async task and map its status onto a callback. signIn and signOut get a location through
 * requestLocation, which relays it to a Handler. They compare the distance to the customer with a
 * limit the caller passes in and save a new record when it is within the limit. upDateSignIn and
 * upDateSignOut load the limit themselves and overwrite an existing record by id, and no state is
 * kept between calls.
 */
package ue.ykx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;

import org.apache.commons.lang3.StringUtils;

import ue.core.bas.asynctask.LoadSettingDetailAsyncTask;
import ue.core.bas.asynctask.result.LoadSettingDetailAsyncTaskResult;
import ue.core.bas.entity.Customer;
import ue.core.bas.entity.Setting;
import ue.core.biz.asynctask.CheckTodaySignAsyncTask;
import ue.core.biz.asynctask.SaveMapLocationAsyncTask;
import ue.core.biz.asynctask.UpdateMapLocationAsyncTask;
import ue.core.biz.asynctask.result.CheckTodaySignAsyncTaskResult;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.NumberUtils;

/*
 *基础业务签到
 */
public class SignInAndSignOutUtils {
    /**
     * Result of checkSignOut: checkSignOutCallback carries whether the returned string marks a
     * sign-out, plus that string; canNotCheckSignOutOrNot covers a null result and every
     * non-success status.
     */
    public interface CheckSignOutCallback{
        void checkSignOutCallback(boolean isSignOut,String time);
        void canNotCheckSignOutOrNot();
    }

    /**
     * Result of checkSignIn, with the same mapping as CheckSignOutCallback but for sign-in
     * records.
     */
    public interface CheckSignInCallback{
        void checkSignInCallback(boolean isSignIn,String time);
        void canNotCheckSignInOrNot();
    }

    /**
     * Result of checkNeedToSignInOrNot; only the attendance-setting step reports
     * canNotCheckNeedToSignOrNot, while failures of the first step arrive as
     * needToSignInAndSignOut(false).
     */
    public interface NeedToSignInOrSignOutCallback{
        void needToSignInAndSignOut(boolean needTosSign);
        void canNotCheckNeedToSignOrNot();
    }

    /**
     * Outcome of signIn and signOut; failed covers a failed location request, a null location, a
     * -1 limit and any save status other than SUCCESS.
     */
    public interface SignInOrSignOutSucceedOrNotCallback{
        void succeed();
        void failed();
        void outOfTheRange();//超出范围
        void notHaveLocationMessage();//客户无经纬度
    }

    /**
     * Result of checkTheRangeOfError; getTheRangeOrError receives the configured deviation, with
     * 500.0 passed as the default to getDoubleValue.
     */
    public interface GetTheRangeOfError{
        void getTheRangeOrError(double error);
        void requestFailed();
    }

    /**
     * Outcome of upDateSignIn and upDateSignOut; outOfArea comes only from their distance check,
     * never from the update task itself.
     */
    public interface UpdateSignInAndSignOutCallback{
        void upDataSucceed();
        void upDateFailed();
        void outOfArea();
    }
    /*
     * 请求位置信息
     */
    private static void requestLocation(final Context context, final Handler handler) {
        // Each request builds its own NewLocationUtils and callback, so nothing is shared between
        // calls.
        NewLocationUtils locationUtils = new NewLocationUtils(context);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void failed() {
                // what 1 signals failure with no payload; signIn and signOut map it to failed().
                handler.sendEmptyMessage(1);
            }

            @Override
            public void succeed(BDLocation bdLocation, MapLocation mapLocation) {
                // what 0 carries the MapLocation in obj; Message.obtain takes a pooled message
                // instead of allocating a new one.
                Message message = Message.obtain();
                message.obj = mapLocation;
                message.what = 0;
                handler.sendMessage(message);
            }
        });
        locationUtils.start();
    }
    /*
     * 保存新增位置信息
     */
    private static void saveLocation(Context context, MapLocation mapLocation,SignInOrSignOutSucceedOrNotCallback callback) {
        // The adapter only turns the task status into succeed or failed; outOfTheRange and
        // notHaveLocationMessage are decided before any save is started.
        SaveMapLocationAsyncTask saveMapLocationAsyncTask = new SaveMapLocationAsyncTask(context, mapLocation);
        saveMapLocationAsyncTask.setAsyncTaskCallback(new SaveLocationSucceedCallback(callback));
        saveMapLocationAsyncTask.execute();
    }

    /*
     * 保存更新的定位信息
     */
    private static void updateLocation(Context context,MapLocation mapLocation,UpdateSignInAndSignOutCallback callback){
        // mapLocation must already carry the id of the record to overwrite; upDateSignIn and
        // upDateSignOut set it from their mapLocationId argument.
        UpdateMapLocationAsyncTask updateMapLocationAsyncTask=new UpdateMapLocationAsyncTask(context,mapLocation);
        updateMapLocationAsyncTask.setAsyncTaskCallback(new UpDateSignInAsyncTaskCallback(callback));
        updateMapLocationAsyncTask.execute();
    }
    /*
     * 更新签到或签退
     */
    private static class UpDateSignInAsyncTaskCallback implements AsyncTaskCallback{

        /**
         * The caller's callback; it must be non-null, since action calls it on every path.
         */
        private UpdateSignInAndSignOutCallback updateCallback;

        public UpDateSignInAsyncTaskCallback(UpdateSignInAndSignOutCallback callback){
            updateCallback=callback;
        }

        @Override
        public void action(AsyncTaskResult result) {
            // A null result and every status other than SUCCESS, including ERROR and
            // ERROR_NETWORK, end in upDateFailed.
            if(result!=null){
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        updateCallback.upDataSucceed();
                        break;
                    default:
                        updateCallback.upDateFailed();
                        break;
                }
            }else{
                updateCallback.upDateFailed();
            }
        }
    }

    /*
     *保存新增位置信息回调
     */
    private static class SaveLocationSucceedCallback implements AsyncTaskCallback {
        /**
         * The caller's callback; it must be non-null, since action calls it on every path.
         */
        private SignInOrSignOutSucceedOrNotCallback signCallback;

        private SaveLocationSucceedCallback(SignInOrSignOutSucceedOrNotCallback callback) {
               signCallback = callback;
        }

        @Override
        public void action(AsyncTaskResult result) {
            // The ERROR and ERROR_NETWORK branches call the same failed() as default, so the
            // caller cannot tell failure causes apart.
            if(result!=null){
                switch (result.getStatus()) {
                    case AsyncTaskResult.SUCCESS:
                        signCallback.succeed();
                        break;
                    case AsyncTaskResult.ERROR:
                        signCallback.failed();
                        break;
                    case AsyncTaskResult.ERROR_NETWORK:
                        signCallback.failed();
                        break;
                    default:
                        signCallback.failed();
                        break;
                }
            }else{
                signCallback.failed();
            }
        }
    }
/*
 * 页面跳转基础业务签到需要
 */
    private static void loadAttendanceSetting(final Context context,final NeedToSignInOrSignOutCallback callback) {
        // Second step of checkNeedToSignInOrNot, reached only after canAppLocation read true.
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(context, Setting.Code.useAttendanceLocation);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result!=null) {
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Setting attendanceLocationSetting = result.getSetting();//是否启用员工考勤记录客户地址,默认: 否
                            // false is the default handed to getBooleanValue; the Boolean is
                            // unboxed when passed to the boolean parameter.
                            Boolean needToSignInAndSignOut = attendanceLocationSetting.getBooleanValue(false);
                            callback.needToSignInAndSignOut(needToSignInAndSignOut);
                            break;
                        case AsyncTaskResult.ERROR:
                            callback.canNotCheckNeedToSignOrNot();
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            callback.canNotCheckNeedToSignOrNot();
                            break;
                        default:
                            callback.canNotCheckNeedToSignOrNot();
                            break;
                    }
                }else{
                    callback.canNotCheckNeedToSignOrNot();
                }
            }
        });
        task.execute();
    }

    /*
     * 页面跳转基础业务签到请求
     */
    public static void checkNeedToSignInOrNot(final Context context, final NeedToSignInOrSignOutCallback callback) {
        // Two-step check: canAppLocation first, then useAttendanceLocation through
        // loadAttendanceSetting. Example: canAppLocation false gives needToSignInAndSignOut(false)
        // with no second request; true followed by attendance true gives
        // needToSignInAndSignOut(true).
        LoadSettingDetailAsyncTask task = new LoadSettingDetailAsyncTask(context, Setting.Code.canAppLocation);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if (result!=null) {
                    // The setting is fetched before the status is checked but is only read in the
                    // SUCCESS branch.
                    Setting setting = result.getSetting();//是否允许APP定位上传位置信息
                    switch (result.getStatus()) {
                        case AsyncTaskResult.SUCCESS:
                            Boolean appLocation = setting.getBooleanValue(false);
                            if (appLocation) {//是否允许APP定位上传位置信息
                                loadAttendanceSetting(context, callback);
                            } else {
                                callback.needToSignInAndSignOut(false);
                            }
                            break;
                        // Unlike loadAttendanceSetting, a failed first lookup is reported as no
                        // need to sign rather than through canNotCheckNeedToSignOrNot.
                        default:
                            callback.needToSignInAndSignOut(false);
                            break;
                    }
                }else{
                    callback.needToSignInAndSignOut(false);
                }
            }
        });
        task.execute();
    }
    /*
     *页面跳转签到后签到位置显示
     */
    public static void checkSignIn(Context context,String sourceId, final CheckSignInCallback callback){
        // The task is given true, sourceId and MapLocation.Type.signIn; its result string drives
        // the branches below.
        CheckTodaySignAsyncTask checkTodaySignAsyncTask= new CheckTodaySignAsyncTask(context, true,sourceId,
              MapLocation.Type.signIn);
        checkTodaySignAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CheckTodaySignAsyncTaskResult>() {
            @Override
            public void action(CheckTodaySignAsyncTaskResult result) {
                if(result!=null){
                    switch (result.getStatus()){
                        case AsyncTaskResult.SUCCESS:
                            String todaySign=result.getCheckTodaySign();
                            // Any non-empty string s other than "0" counts as signed in and gives
                            // (true, s); "0" gives (false, "0"); null or "" gives (false, that
                            // value), so the time passed on may be null.
                            if(StringUtils.isNotEmpty(todaySign) && !StringUtils.equals(todaySign,"0")){
                                callback.checkSignInCallback(true,todaySign);
                            }else if(StringUtils.isNotEmpty(todaySign) && StringUtils.equals(todaySign,"0")){
                                callback.checkSignInCallback(false,todaySign);
                            }else{
                                callback.checkSignInCallback(false,todaySign);
                            }
                            break;
                        case AsyncTaskResult.ERROR:
                            callback.canNotCheckSignInOrNot();
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            callback.canNotCheckSignInOrNot();
                            break;
                        default:
                            callback.canNotCheckSignInOrNot();
                            break;
                    }
                }else{
                    callback.canNotCheckSignInOrNot();
                }
            }
        });
        checkTodaySignAsyncTask.execute();
    }
/*
    * 页面跳转签到后签退显示
*/
    public static void checkSignOut(Context context,String sourceId,final CheckSignOutCallback callback){
        // Same flow as checkSignIn, but the task is asked about MapLocation.Type.signOut and the
        // sign-out callback is used.
        CheckTodaySignAsyncTask checkTodaySignAsyncTask= new CheckTodaySignAsyncTask(context, true,sourceId,
                MapLocation.Type.signOut);
        checkTodaySignAsyncTask.setAsyncTaskCallback(new AsyncTaskCallback<CheckTodaySignAsyncTaskResult>() {
            @Override
            public void action(CheckTodaySignAsyncTaskResult result) {
                if(result!=null){
                    switch (result.getStatus()){
                        case AsyncTaskResult.SUCCESS:
                            String todaySign=result.getCheckTodaySign();
                            // Same mapping as checkSignIn: non-empty and not "0" is true, anything
                            // else is false, with the raw string passed through.
                            if(StringUtils.isNotEmpty(todaySign) && !StringUtils.equals(todaySign,"0")){
                                callback.checkSignOutCallback(true,todaySign);
                            }else if(StringUtils.isNotEmpty(todaySign) && StringUtils.equals(todaySign,"0")){
                                callback.checkSignOutCallback(false,todaySign);
                            }else{
                                callback.checkSignOutCallback(false,todaySign);
                            }
                            break;
                        case AsyncTaskResult.ERROR:
                            callback.canNotCheckSignOutOrNot();
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            callback.canNotCheckSignOutOrNot();
                            break;
                        default:
                            callback.canNotCheckSignOutOrNot();
                            break;
                    }
                }else {
                    callback.canNotCheckSignOutOrNot();
                }
            }
        });
        checkTodaySignAsyncTask.execute();
    }
/*
 * 检查是否允许误差范围,默认为:0-500米
 */
    public static void checkTheRangeOfError(Context context,final GetTheRangeOfError callback){
        // Reads the locationDeviation setting; upDateSignIn and upDateSignOut use the result,
        // while signIn and signOut take their limit as a parameter instead.
        LoadSettingDetailAsyncTask task=new LoadSettingDetailAsyncTask(context, Setting.Code.locationDeviation);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSettingDetailAsyncTaskResult>() {
            @Override
            public void action(LoadSettingDetailAsyncTaskResult result) {
                if(result!=null){
                    switch (result.getStatus()){
                        case AsyncTaskResult.SUCCESS:
                            Setting uLocationNote=result.getSetting();
                            // 500.0 is the default given to getDoubleValue for this setting.
                            callback.getTheRangeOrError(uLocationNote.getDoubleValue(500.0));
                            break;
                        case AsyncTaskResult.ERROR:
                            callback.requestFailed();
                            break;
                        case AsyncTaskResult.ERROR_NETWORK:
                            callback.requestFailed();
                            break;
                        default:
                            callback.requestFailed();
                            break;
                    }
                }else{
                    callback.requestFailed();
                }
            }
        });
        task.execute();
    }

    /*
     * 签到
     */
    public static void signIn(final Context context, final Customer customer, final double distance, final SignInOrSignOutSucceedOrNotCallback callback){
        // new Handler() binds to the calling thread's Looper, so signIn must be called from a
        // thread that has one; the location result is then handled back on that thread.
        requestLocation(context, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        MapLocation mapLocation = (MapLocation) msg.obj;
                        if (mapLocation != null) {
                            // -1 marks an unusable limit and ends in failed() without looking at
                            // coordinates.
                            if (distance != -1) {
                                // A customer missing either coordinate string gets
                                // notHaveLocationMessage and nothing is saved.
                                if (StringUtils.isNotEmpty(customer.getLongitude()) &&
                                        StringUtils.isNotEmpty(customer.getDimension())) {
                                    // parseDouble throws NumberFormatException on non-numeric
                                    // text; the exception propagates out of handleMessage and no
                                    // callback is called.
                                    double d1X = Double.parseDouble(customer.getLongitude());
                                    double d1Y = Double.parseDouble(customer.getDimension());
                                    double d2X = Double.parseDouble(mapLocation.getLongitude());
                                    double d2Y = Double.parseDouble(mapLocation.getDimension());

                                    // Each point is passed as (dimension, longitude), customer
                                    // first and current location second; upDateSignIn passes a
                                    // latitude in that same first slot.
                                    double range = NumberUtils.getDistance(d1Y, d1X, d2Y, d2X);
                                    // The limit is inclusive. Example: with distance 500, a range
                                    // of 500 is saved and a range of 500.1 gives outOfTheRange.
                                    if (range > distance) {
                                        callback.outOfTheRange();
                                    } else {
                                        // Type and sourceId are set on the current location
                                        // object, which then becomes the saved record.
                                        mapLocation.setType(MapLocation.Type.signIn);
                                        mapLocation.setSourceId(customer.getId());
                                        saveLocation(context, mapLocation,callback);
                                    }
                                } else {
                                    callback.notHaveLocationMessage();
                                }
                            } else {
                                callback.failed();
                            }
                        } else {
                            callback.failed();
                        }
                        break;
                    case 1:
                        // Relayed location failure from requestLocation.
                        callback.failed();
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }
/*
 * 签退
 */
    public static void signOut(final Context context, final Customer customer, final double distance, final SignInOrSignOutSucceedOrNotCallback callback){
        // Mirrors signIn, with the same Looper requirement, -1 limit rule and inclusive boundary;
        // only the saved type differs.
        requestLocation(context, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        MapLocation mapLocation = (MapLocation) msg.obj;
                        if (mapLocation != null) {
                            if (distance != -1) {
                                if (StringUtils.isNotEmpty(customer.getLongitude()) &&
                                        StringUtils.isNotEmpty(customer.getDimension())) {
                                    double d1X = Double.parseDouble(customer.getLongitude());
                                    double d1Y = Double.parseDouble(customer.getDimension());
                                    double d2X = Double.parseDouble(mapLocation.getLongitude());
                                    double d2Y = Double.parseDouble(mapLocation.getDimension());

                                    double range = NumberUtils.getDistance(d1Y, d1X, d2Y, d2X);
                                    if (range > distance) {
                                        callback.outOfTheRange();
                                    } else {
                                        // The only difference from signIn: the saved record is
                                        // typed signOut.
                                        mapLocation.setType(MapLocation.Type.signOut);
                                        mapLocation.setSourceId(customer.getId());
                                        saveLocation(context, mapLocation,callback);
                                    }
                                } else {
                                    callback.notHaveLocationMessage();
                                }
                            } else {
                                callback.failed();
                            }
                        } else {
                            callback.failed();
                        }
                        break;
                    case 1:
                        callback.failed();
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /*
     * 更新签到信息
     */
    public static void upDateSignIn(final Context context, final Customer customer, final String mapLocationId, final UpdateSignInAndSignOutCallback callback){

        // Unlike signIn there is no Handler: the location callback calls checkTheRangeOfError
        // directly, and the limit comes from the locationDeviation setting rather than a
        // parameter.
        NewLocationUtils locationUtils=new NewLocationUtils(context);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void failed() {
                // Depends on ToastUtils.init having stored a context, since showLocation builds
                // its toast from it.
                ToastUtils.showLocation("定位失败,请检查您的网络设置和检查是否已开启GPS定位");
                callback.upDateFailed();
            }

            @Override
            public void succeed(final BDLocation bdLocation, final MapLocation mapLocation) {
                checkTheRangeOfError(context, new GetTheRangeOfError() {
                    @Override
                    public void getTheRangeOrError(double error) {
                        // A limit of -1 ends in upDateFailed without any update.
                        if(error!=-1){
                            if(StringUtils.isNotEmpty(customer.getLongitude()) &&
                                    StringUtils.isNotEmpty(customer.getDimension())){
                                double v1Y = Double.parseDouble(customer.getDimension());
                                double v1X = Double.parseDouble(customer.getLongitude());
                                // Uses the BDLocation's numeric latitude and longitude instead of
                                // parsing the MapLocation strings as signIn does.
                                double v = NumberUtils.getDistance(bdLocation.getLatitude(), bdLocation.getLongitude(), v1Y, v1X);
                                // Same inclusive boundary as signIn: a value of v equal to error
                                // still proceeds to the update.
                                if(v>error){//判断是否超出误差范围
                                    callback.outOfArea();
                                }else{
                                    // Setting the id makes the update task target the existing
                                    // record named by mapLocationId.
                                    mapLocation.setId(mapLocationId);
                                    mapLocation.setType(MapLocation.Type.signIn);
                                    mapLocation.setSourceId(customer.getId());
                                    updateLocation(context, mapLocation,callback);
                                }
                            }else{
                                // A customer with no coordinates is updated with no distance
                                // check, whereas signIn rejects that case with
                                // notHaveLocationMessage.
                                mapLocation.setId(mapLocationId);
                                mapLocation.setType(MapLocation.Type.signIn);
                                mapLocation.setSourceId(customer.getId());
                                updateLocation(context, mapLocation,callback);
                            }
                        }else{
                            callback.upDateFailed();
                        }
                    }

                    @Override
                    public void requestFailed() {
                        callback.upDateFailed();
                    }
                });
            }
        });
        locationUtils.start();
    }

    /*
     * 更新签退
     */
    public static void upDateSignOut(final Context context, final Customer customer, final String mapLocationId, final UpdateSignInAndSignOutCallback callback){

        // Same flow as upDateSignIn, including the unchecked update for customers without
        // coordinates; only the record type differs.
        NewLocationUtils locationUtils=new NewLocationUtils(context);
        locationUtils.setCallback(new NewLocationUtils.LocationCallback() {
            @Override
            public void failed() {
                ToastUtils.showLocation("定位失败,请检查您的网络设置和检查是否已开启GPS定位");
                callback.upDateFailed();
            }

            @Override
            public void succeed(final BDLocation bdLocation, final MapLocation mapLocation) {
                checkTheRangeOfError(context, new GetTheRangeOfError() {
                    @Override
                    public void getTheRangeOrError(double error) {
                        if(error!=-1){
                            if(StringUtils.isNotEmpty(customer.getLongitude()) &&
                                    StringUtils.isNotEmpty(customer.getDimension())){
                                double v1Y = Double.parseDouble(customer.getDimension());
                                double v1X = Double.parseDouble(customer.getLongitude());
                                double v = NumberUtils.getDistance(bdLocation.getLatitude(), bdLocation.getLongitude(), v1Y, v1X);
                                if(v>error){//判断是否超出误差范围
                                    callback.outOfArea();
                                }else{
                                    mapLocation.setId(mapLocationId);
                                    // The only difference from upDateSignIn: the record is typed
                                    // signOut.
                                    mapLocation.setType(MapLocation.Type.signOut);
                                    mapLocation.setSourceId(customer.getId());
                                    updateLocation(context, mapLocation,callback);
                                }
                            }else{
                                mapLocation.setId(mapLocationId);
                                mapLocation.setType(MapLocation.Type.signOut);
                                mapLocation.setSourceId(customer.getId());
                                updateLocation(context, mapLocation,callback);
                            }
                        }else{
                            callback.upDateFailed();
                        }
                    }

                    @Override
                    public void requestFailed() {
                        callback.upDateFailed();
                    }
                });
            }
        });
        locationUtils.start();
    }

}
