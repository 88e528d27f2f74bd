/*
 * Checks that Response.getEntity returns null when it is handed null as the object to fill, even
 * though the parsed JSON holds the named object.
 */
package com.garmevia.mobile.network;

import static org.junit.Assert.assertNull;

import com.garmevia.mobile.Steps;
import com.garmevia.mobile.bean.DeviceInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseTest extends Steps {

	@Test
	public void anEntityAskedForWithNoObjectToFillIsNull() throws Exception {
		// The JSON has a device object, so the null can only come from the missing target.
		Response res = new Response("{code:1,device:{deviceNo:'GV1',name:'车'}}");
		res.prase();
		assertNull(res.getEntity("device", (DeviceInfoBean) null));
	}
}
