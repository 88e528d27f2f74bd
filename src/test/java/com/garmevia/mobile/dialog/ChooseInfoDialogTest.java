package com.garmevia.mobile.dialog;

import static org.junit.Assert.assertEquals;

import com.garmevia.mobile.R;
import com.garmevia.mobile.Steps;
import com.garmevia.standin.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseInfoDialogTest extends Steps {

	@Test
	public void theCheckboxShowsTheLabelGiven() {
		Dialog_Choose_Info d = new Dialog_Choose_Info(Host.get().launch());
		d.setDialogInfo("确定要删除吗？", "同时删除照片", "取消", "确定", true);
		d.show();
		assertEquals("同时删除照片", text(d.getWindow().getDecorView(), R.id.select));
	}
}
