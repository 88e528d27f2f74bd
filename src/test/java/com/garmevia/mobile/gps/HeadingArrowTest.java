/*
 * Checks that LocRouteListener turns the map's my-location arrow on orientation sensor events. A
 * turn of 11° is followed, but a 1° change leaves the arrow where it is. The angle is read from
 * the map's private mRotateAngle field after each event.
 */
package com.garmevia.mobile.gps;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.garmevia.mobile.Steps;
import com.garmevia.mobile.gps.map.LocRouteListener;
import com.garmevia.standin.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HeadingArrowTest extends Steps {

	@Test
	public void theMyLocationArrowFollowsATurnButNotJitter() throws Exception {
		AMap map = new MapView(Host.get()).getMap();
		LocRouteListener heading = new LocRouteListener(Host.get(), map);
		// The turns go from 40 to 51, a change of 11, which is followed. From 51 to 52 is a change
		// of 1, which is ignored.
		assertEquals(40f, turn(heading, map, 40), 0);
		assertEquals(51f, turn(heading, map, 51), 0);
		assertEquals(51f, turn(heading, map, 52), 0);
	}

	/** The compass reads x degrees (past the listener's 100 ms wait): the arrow's angle then. */
	private static float turn(LocRouteListener heading, AMap map, float x) throws InterruptedException {
		// The sleep is what moves each event past the listener's wait; without it, an event could
		// be dropped and the check would fail.
		Thread.sleep(150);
		heading.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] { x, 0, 0 }).build());
		return ReflectionHelpers.<Float>getField(map, "mRotateAngle");
	}
}
