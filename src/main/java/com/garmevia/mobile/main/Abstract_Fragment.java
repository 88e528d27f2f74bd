/*
 * Base class for the main screen's pages. The activity hands itself to each page through
 * init(MainActivity). When the page's view is destroyed, the page detaches its own mView from
 * whatever parent holds it.
 */
package com.garmevia.mobile.main;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

public abstract class Abstract_Fragment extends Fragment{
    public MainActivity main; // 主界面对象

    /** 初始化页面相关数据*/
    public void init(MainActivity main){
        this.main = main;
    }
    
    public void initFragment(){
        // The subclass refresh in init() runs only after the subclass has set mView.
        if (mView != null) {
            init();
        }
    }

    public abstract void init();

    protected View mView;

    @Override
    public void onDestroyView() {
        removeParent();
        super.onDestroyView();
    }

    protected void removeParent() {
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
    }

}
