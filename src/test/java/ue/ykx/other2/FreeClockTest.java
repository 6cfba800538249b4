/*
 * Checks that clocking in is refused until the phone has a location fix, and that the clock-in is
 * stored once a fix arrives. The location permissions and an enabled GPS provider are set through
 * Robolectric shadows before the screen opens. A simulated fix is then fed to the LocationManager,
 * and today's clock-in for the user is looked up through MapLocationDao.
 */
package ue.ykx.other2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;

import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.entity.MapLocation;
import ue.core.common.util.DaoUtils;
import ue.ykx.MainActivity;
import ue.ykx.R;
import ue.ykx.other.FreeClockActivity;

public class FreeClockTest extends Other2TestBase {

    /** 更多 → 自由打卡: no clock-in before the phone has a position; with one it is saved. */
    @Test
    public void salesmanClocksInWhereHeIs() throws Exception {
        // This is granted before the screen starts, so the screen can ask the provider for updates
        // when it opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        MainActivity main = openMore(SALESMAN);
        click(main, R.id.layout_free_clock);
        FreeClockActivity clock = follow(main, FreeClockActivity.class);
        click(clock, R.id.tv_clock_in);
        // No fix has been simulated yet, so the tap is refused with this toast.
        assertEquals("没有定位无法保存！", toast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.13);
        here.setLongitude(113.32);
        // simulateLocation passes the fix to the listeners registered on the shadowed manager, and
        // settle() lets the screen take it in before the next tap.
        shadowOf(locations).simulateLocation(here);
        settle();
        type(clock, R.id.txt_remarks, "准时");
        click(clock, R.id.tv_clock_in);
        // The tap now asks for confirmation, and yes() presses the positive button of the latest
        // alert dialog.
        yes();
        waitUntil(() -> "保存成功".equals(toast()));
        // A disabled button after the save keeps the same day from being clocked in twice from
        // this screen.
        assertFalse(clock.findViewById(R.id.tv_clock_in).isEnabled());
        String signId = DaoUtils.getInstance(app, MapLocationDao.class)
                .checkTodaySign(false, "u0000000000000000000000000000002", MapLocation.Type.clockIn);
        // The check passes only if the lookup gives an id other than "0" for today's clock-in of
        // that user.
        assertNotEquals("0", signId);
    }
}
