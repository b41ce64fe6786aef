/*
 * Builds the Adobe Pass sign-in screens in code: a vertical root with a dark title bar over an
 * empty control area, plus separate waiting, success, error and provider-picker views. Views a
 * caller needs again get fixed ids, recorded in m_name_id_map under the interface's name
 * constants, and getViewByName resolves them from a root. init and setLayoutImageLoader must run
 * before getFrameLayout or getMVPDListView, because those read m_context, m_scale and
 * m_image_loader; Factory.getAdobePassLayout makes both calls.
 */
package com.jalvilix.android.player.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.adobepass.accessenabler.models.Mvpd;
import com.adobe.adobepass.apps.anvato.MvpdListView;
import com.jalvilix.android.player.JalvilixLocateText;
import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.player.util.ScaleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DefaultAdobePassLayout implements IAdoblePassLayout{
    private static final String TAG = "DefaultAdobePassLayout";
    /**
     * Fixed ids set on views the caller must find again; each is stored in m_name_id_map under the
     * matching interface name.
     */
    private static final int VIEW_ID_CONTROL_AREA = 1000001;
    private static final int VIEW_ID_CANCEL = 1000002;
    private static final int VIEW_ID_TITLE_TEXT = 1000003;
    protected Context m_context;
    protected Map<String, Integer> m_name_id_map = new HashMap<String, Integer>();
    private String m_theme;
    /**
     * Display density taken in init; calculateScale multiplies dp values by it.
     */
    private float m_scale;
    private AdobePassImageLoader m_image_loader;

    @Override
    public void init(Context context) {
        m_context = context;
        m_scale = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public View getFrameLayout(){
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT throughout this class.
        ViewGroup.LayoutParams fl_lp = new ViewGroup.LayoutParams(-1, -1);
        LinearLayout root = new LinearLayout(m_context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(fl_lp);
         
        titalBarLayout(root);
        
        FrameLayout control_area = new FrameLayout(m_context);
        LinearLayout.LayoutParams control_area_lp = new LinearLayout.LayoutParams(-1,  -1);
        control_area.setId(VIEW_ID_CONTROL_AREA);
        // Registered so getViewByName can return this frame from the root. The map fills only when
        // getFrameLayout runs, so lookups made before that return null.
        m_name_id_map.put(VIEW_NAME_CONTROL_AREA, VIEW_ID_CONTROL_AREA);
        
        root.addView(control_area, control_area_lp);
        return root;
    }
    
    private void titalBarLayout(LinearLayout root){
        // The bar is 40 dp tall: at density 2.0, calculateScale(40) gives 80 px.
        LinearLayout.LayoutParams title_bar_lp = new LinearLayout.LayoutParams(-1,  calculateScale(40));
                
        LinearLayout title_bar = new LinearLayout(m_context);
        title_bar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(title_bar, title_bar_lp);        
        title_bar.setBackgroundColor(0xFF2B2B2B);
        // Vertical padding is 4 dp, while horizontal padding stays at 1 px.
        title_bar.setPadding(1, calculateScale(4), 1, calculateScale(4));

        //back icon
        ImageView back_icon = new ImageView(m_context);
        Bitmap back_icon_bitmap = m_image_loader.getBitmap("back_icon.png");
        back_icon.setImageDrawable(new BitmapDrawable(back_icon_bitmap));
        back_icon.setScaleType(ScaleType.FIT_CENTER);
        back_icon.setLayoutParams(ScaleUtil.scaleImageLayout(back_icon_bitmap, 0.0, calculateScale(30)));
        title_bar.addView(back_icon);
        
        //center icon
        ImageView title_icon = new ImageView(m_context);
        Bitmap e_icon_bitmap = m_image_loader.getBitmap("title_icon.png");
        title_icon.setImageDrawable(new BitmapDrawable(e_icon_bitmap));
        title_icon.setScaleType(ScaleType.FIT_CENTER);
        // The title icon, not the back icon, carries the cancel id, so it is what getViewByName
        // returns for VIEW_NAME_CANCEL.
        title_icon.setId(VIEW_ID_CANCEL);
        m_name_id_map.put(VIEW_NAME_CANCEL, VIEW_ID_CANCEL);
        title_icon.setLayoutParams(ScaleUtil.scaleImageLayout(e_icon_bitmap, 0.0, calculateScale(30)));
        title_bar.addView(title_icon);
        
        //Title text
        RelativeLayout title_area = new RelativeLayout(m_context);
        LinearLayout.LayoutParams  title_area_lp = new LinearLayout.LayoutParams (-1,-1);
        title_bar.addView(title_area, title_area_lp);        
        // The weight is set after addView, but on the same params object the view now holds, so it
        // still applies when the bar is laid out.
        title_area_lp.weight = 2;
        TextView select_mvpd = new TextView(m_context);
        RelativeLayout.LayoutParams title_text_l = new RelativeLayout.LayoutParams(-2, -1);
        // -1 is RelativeLayout.TRUE, centring the wrap-width text both ways.
        title_text_l.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        title_text_l.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        select_mvpd.setText(JalvilixLocateText.m_jalvilix_text.get("ADOBE_PASS_AUTH_TITLE"));
        select_mvpd.setId(VIEW_ID_TITLE_TEXT);
        m_name_id_map.put(VIEW_NAME_TITLE_TEXT, VIEW_ID_TITLE_TEXT);
        select_mvpd.setTextColor(0xFFFFFFFF);
        title_area.addView(select_mvpd, title_text_l);
        
    }
    
    
    @Override
    public void setThemName(String name) {
        m_theme = name;
    }

    @Override
    public void setLayoutImageLoader(AdobePassImageLoader image_loader) {
        m_image_loader = image_loader;
    }

    @Override
    public View getSuccessView() {
        ViewGroup.LayoutParams fl_lp = new ViewGroup.LayoutParams(-2, -2);
        TextView result = new TextView(m_context);
        result.setText("Login Successful!");
        return result;
    }

    @Override
    public View getLoginErrorView(int errCode, String... params) {
        ViewGroup.LayoutParams fl_lp = new ViewGroup.LayoutParams(-2, -2);
        TextView result = new TextView(m_context);
        String info = "";
        // Only params[0] is shown, in red; when params is null or empty, the view has empty text.
        if(params != null && params.length>0){
            info = params[0];
        }
        result.setText(info);
        result.setTextColor(0xFFFF0000);
        return result;
    }
    
    @Override
    public View getWaitingView(){
        ViewGroup.LayoutParams waiting_view_lp = new ViewGroup.LayoutParams(-1, -1);
        RelativeLayout waiting_view = new RelativeLayout(m_context);
        ProgressBar pb = new ProgressBar(m_context);
        RelativeLayout.LayoutParams pb_lp = new RelativeLayout.LayoutParams(-2, -2);
        pb_lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        pb_lp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        waiting_view.addView(pb, pb_lp);
        waiting_view.setLayoutParams(waiting_view_lp);
        return waiting_view;
    }

    @Override
    public View getMVPDListView(ArrayList<Mvpd> m_mvpd_list, int view_w, MvpdListView.OnUserPickupMVPDListener mCallBack) {
        LinearLayout cont = new LinearLayout(m_context);
        cont.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams cont_lp = new FrameLayout.LayoutParams(-1,-2);
        cont.setLayoutParams(cont_lp);
        
        
        LinearLayout one_line = null;
        // Buttons are 120 dp wide and half as tall, shrunk to leave 20 px when the view is
        // narrower. At density 2.0 they are 240x120; with view_w 200 the check 260 > 200 makes
        // them 180x90.
        int img_width = calculateScale(120);
        int img_height = img_width/2;
        if(img_width + 20 > view_w){
            img_width = view_w -20;
            img_height = img_width / 2;
        }
        
        JalvilixDebuger.d(TAG, "view container width is:"+view_w+" button width:"+img_width+" height:"+img_height);
        
        int rest_width=0;
        for(final Mvpd one : m_mvpd_list){
            JalvilixDebuger.d(TAG, "MVPD get:["+one.getDisplayName()+"] id:["+one.getId()+"], logo:"+one.getLogoUrl());
            // A row starts when none exists or fewer than 10 px would remain after this button,
            // and rest_width then restarts at view_w. With view_w 1000 and 240 px buttons, rest
            // goes 1000, 760, 520, 280, 40, so four fit and the fifth (40-240 < 10) opens a new
            // row. An empty list returns the empty container.
            if(one_line == null || rest_width-img_width < 10) {
                JalvilixDebuger.d(TAG, "Create new line");
                one_line = new LinearLayout(m_context);
                one_line.setOrientation(LinearLayout.HORIZONTAL);
                one_line.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams one_line_lp = new LinearLayout.LayoutParams(-1,-2);
                one_line.setLayoutParams(one_line_lp);
                cont.addView(one_line);
                rest_width = view_w;
            }
            
            LinearLayout.LayoutParams ib_lp = new LinearLayout.LayoutParams(img_width,img_height);
            View button_view;
            // An MVPD id mapped to a logo file gets an ImageButton; an unmapped id gets a text
            // Button with the display name. A mapped id whose file is missing still gets an
            // ImageButton, showing the loader's built-in image.
            Bitmap bm = m_image_loader.getBitmapByMvpdId(one.getId());
            if(bm ==null){
                Button button =new Button(m_context);
                button.setText(one.getDisplayName());
                button_view = button;
            }else{
                ImageButton button =new ImageButton(m_context);
                button.setImageBitmap(bm);
                button.setScaleType(ScaleType.FIT_CENTER);
                button_view = button;
            }
            button_view.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // one is the final loop variable, so each listener reports the MVPD of its own
                    // button.
                    mCallBack.onPickup(one);
                }
            });
            one_line.addView(button_view, ib_lp);
            rest_width-=img_width;
            JalvilixDebuger.d(TAG, "After create button the rest width is:"+rest_width);
        }        
        return cont;
    }
    
    private int calculateScale(int base){
        // Truncates toward zero: 30 dp at density 1.33 is 39.9, giving 39 px.
        return (int)(base*m_scale);
    }

    @Override
    public View getViewByName(View root, String name) {
        // Names never registered, or not yet registered by getFrameLayout, give null instead of a
        // lookup.
        return m_name_id_map.containsKey(name)? root.findViewById(m_name_id_map.get(name)):null;
    }
    
}
