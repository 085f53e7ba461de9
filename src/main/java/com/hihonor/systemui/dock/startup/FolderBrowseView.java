/*
 * Shows one folder in the start-up view: an editable name bar, a tip line and a nested
 * AppBrowseView listing the folder's sub-items. bind must run first, because it stores the folder
 * item and back handler and finds the child views that refreshApps, clearFocus and the touch
 * handling use. A rename is committed either by the keyboard's editor action or by a touch
 * released outside the name field. Both paths write the trimmed name to the folder's
 * StartUpDataItem and persist it, or restore the old title when the name is blank. Going back is
 * delegated to the handler, cast to StartUpView, either on a click on this view or when the folder
 * becomes empty.
 */
package com.hihonor.systemui.dock.startup;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hihonor.desktop.systemui.R;
import com.hihonor.systemui.base.MouseViewCallback;
import com.hihonor.systemui.base.SystemUiHelper;
import com.hihonor.systemui.base.Utils;
import com.hihonor.systemui.dock.startup.data.FolderDisplayItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataItem;
import com.hihonor.systemui.dock.startup.data.StartUpDataManager;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;

public class FolderBrowseView extends LinearLayout implements View.OnClickListener {
    /**
     * 关联的数据
     */
    private FolderDisplayItem folderItem;

    private Context context;

    private LinearLayout folderNameLayout;

    private AppBrowseView appBrowseView;

    private HwEditText folderNameEdit;

    private HwTextView folderTipView;

    /**
     * This is the back handler from bind; every use casts it to StartUpView, so only that type
     * works here.
     */
    private AppBrowseView.NavBackHandler listener;

    /**
     * Read once at construction; bind uses it to choose large or small name-bar sizing.
     */
    private final StartupWindowManager.WindowConfig dataSource = StartupWindowManager.getCurrentWindow();

    /**
     * 构造方法
     *
     * @param context     context
     * @param attrs       attrs
     */
    public FolderBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Clicks that reach this layout rather than a child act as a back press.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        ((StartUpView) listener).handleBackPressed();
    }

    /**
     * 绑定文件夹数据并初始化视图
     *
     * @param folderItem  文件夹数据
     * @param item        返回处理
     * @param targetWidth 水平内边距基准
     * @param delegate    鼠标事件代理
     * @param portal      用于对齐名称栏高度的视图
     */
    public void bind(FolderDisplayItem folderItem, AppBrowseView.NavBackHandler item, int targetWidth,
            MouseViewCallback delegate, View portal) {
        // Binding proceeds only when folderItem, delegate, item and portal are all non-null;
        // otherwise nothing is bound and the fields stay unset.
        boolean z = false;
        boolean z2 = folderItem != null && delegate != null;
        if (!(!z2 || item == null || portal == null)) {
            z = true;
        }
        if (!z) {
            SystemUiHelper.logWarn("FolderBrowseView", "parameters contains null data.");
            return;
        }
        // Horizontal padding is targetWidth minus 15% of the arrow offset, cut to an int. For
        // example, targetWidth 100 and an offset of 40 px give 100 - 6 = 94 px on both sides.
        int paddingLeft = (int) (targetWidth - (getResources().getDimensionPixelOffset(
                R.dimen.start_up_view_arrow_folder_left) * 0.15f));
        setPadding(paddingLeft, getPaddingTop(), paddingLeft, getPaddingBottom());
        this.folderItem = folderItem;
        this.listener = item;
        // 获取文件夹名称编辑栏
        folderNameLayout = findViewById(R.id.folder_name_ll);
        folderNameEdit = findViewById(R.id.folder_name);
        folderNameEdit.setText(folderItem.getTitle());
        folderNameEdit.setTextColor(
                context.getResources().getColor(R.color.startup_menu_text_color));
        folderTipView = findViewById(R.id.folder_name_tip);

        // 设置左箭头到底部对齐.
        RelativeLayout leftArrowLayout = findViewById(R.id.left_arrow_rl);
        RelativeLayout.LayoutParams leftArrowLayoutParams = (RelativeLayout.LayoutParams)leftArrowLayout.getLayoutParams();
        leftArrowLayoutParams.bottomMargin = 0;
        leftArrowLayout.setLayoutParams(leftArrowLayoutParams);

        // 设置右箭头到底部对齐.
        RelativeLayout rightArrowLayout = findViewById(R.id.right_arrow_rl);
        RelativeLayout.LayoutParams rightArrowLayoutParams = (RelativeLayout.LayoutParams)rightArrowLayout.getLayoutParams();
        rightArrowLayoutParams.bottomMargin = 0;
        rightArrowLayout.setLayoutParams(rightArrowLayoutParams);

        if(!Utils.isDesktopPad()) {
            folderTipView.setText(R.string.third_apps_folder_name_full);
        }else{
            folderTipView.setText(R.string.third_apps_folder_name_full_pad);
        }

        // 文件夹特殊处理
        StartUpDataItem folderDataItem = folderItem.getItem();
        if(folderDataItem != null) {
            long id = folderDataItem.getId();
            long thirdAppsFolderId = StartUpDataManager.getInstance(context).getThirdAppsFolderId();
            if(thirdAppsFolderId != -1 && thirdAppsFolderId == id  ){
                folderTipView.setVisibility(View.VISIBLE);
                folderNameEdit.setPadding(folderNameEdit.getPaddingLeft(), folderNameEdit.getPaddingTop(), folderNameEdit.getPaddingRight(), 0);
                folderNameEdit.setEnabled(false);
            }else{
                folderTipView.setVisibility(View.GONE);
                folderNameEdit.setPadding(folderNameEdit.getPaddingLeft(), folderNameEdit.getPaddingTop(), folderNameEdit.getPaddingRight(), context.getResources().getDimensionPixelSize(R.dimen.start_up_folder_name_padding_bottom));
                folderNameEdit.setEnabled(true);
                setupName(folderNameEdit);
            }
        }else{
            folderTipView.setVisibility(View.GONE);
            folderNameEdit.setPadding(folderNameEdit.getPaddingLeft(), folderNameEdit.getPaddingTop(), folderNameEdit.getPaddingRight(), context.getResources().getDimensionPixelSize(R.dimen.start_up_folder_name_padding_bottom));
            folderNameEdit.setEnabled(true);
            setupName(folderNameEdit);
        }

        ViewGroup.LayoutParams params = folderNameLayout.getLayoutParams();
        // In the large item spec, the name bar's height is set to app_name's top offset inside
        // portal and large text sizes are used. Otherwise the bar wraps its content and uses small
        // sizes.
        if (dataSource instanceof LargeStartUpItemSpec && portal != null) {
            if(params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            HwTextView appName = (HwTextView)portal.findViewById(R.id.app_name);
            if (appName != null) {
                params.height = appName.getTop();
            }
            folderNameLayout.setLayoutParams(params);
            ((LinearLayout)folderNameLayout).setGravity(Gravity.CENTER_VERTICAL);
            folderTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(R.dimen.folder_tip_text_size_large));

            folderNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(R.dimen.folder_name_text_size_large));
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            folderNameLayout.setLayoutParams(params);
            folderTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(R.dimen.folder_tip_text_size_small));

            folderNameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(R.dimen.folder_name_text_size_small));
        }

        //获取文件夹下所有应用数据集
        AppBrowseView appBrowseView = findViewById(R.id.app_browse_view);
        appBrowseView.initItems(StartUpDataManager.getInstance(getContext())
                .getSubLevelDisplayItemList(folderItem), item);
        //设置监听
        appBrowseView.setMouseTouchDelegate(delegate);
        int padding = getContext().getResources()
                .getDimensionPixelSize(R.dimen.folder_app_browse_view_padding_top_small);
        appBrowseView.setPadding(appBrowseView.getPaddingLeft(), padding,
                appBrowseView.getPaddingRight(), appBrowseView.getPaddingBottom());
        // After a drag inside the folder, a saved folder (id above 0) has its icon file deleted
        // and its display item rebuilt from the same data item, so later reads of folderItem see
        // the rebuilt object.
        appBrowseView.getDragDelegate().setOnDragFinished(new Runnable() {
            @Override
            public void run() {
                StartUpDataItem dataItem = FolderBrowseView.this.folderItem.getItem();
                if (dataItem.getId() > 0) {
                    FolderDisplayItem.deleteIconFile(context, dataItem.getId());
                    FolderBrowseView.this.folderItem = new FolderDisplayItem(getContext(), dataItem);
                }
            }
        });

        this.appBrowseView = appBrowseView;
    }

    /**
     * 更新
     */
    public void refreshApps() {
        // Needs bind to have run, since folderItem and appBrowseView are used directly. The
        // display item is rebuilt before sub-items are queried; then the grid is updated, or the
        // folder is left through the back handler when it has no items.
        folderItem = new FolderDisplayItem(getContext(), folderItem.getItem());
        //获取文件夹下所有应用
        ArrayList appList = StartUpDataManager.getInstance(getContext())
                .getSubLevelDisplayItemList(folderItem);
        if (!appList.isEmpty()) {
            appBrowseView.updateItems(appList);
        } else if (listener != null) {
            ((StartUpView) listener).handleBackPressed();
        }
    }

    public AppBrowseView getAppBrowseView(){
        return appBrowseView;
    }

    public FolderDisplayItem getFolderDisplayItem(){
        return folderItem;
    }

    public HwEditText getFolderNameEditText(){
        return folderNameEdit;
    }

        private void setupName(HwEditText folderEdit) {

        //  选中并清空
        folderEdit.setSelectAllOnFocus(true);

        // Returning true consumes every touch on the field, so focus, full selection and the
        // keyboard request are driven here on ACTION_DOWN rather than by the edit's own handling.
        folderEdit.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
              folderEdit.setFocusable(true);
              folderEdit.setFocusableInTouchMode(true);
              folderEdit.requestFocus();
              folderEdit.selectAll();
              Utils.focusEditTextDelayed(context, folderEdit, true);
            }
            return true;
          }
        });

        //  处理软键盘的回车
        folderEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
            // This runs for any editor action and drops focus first. A blank or whitespace-only
            // name restores the current title; a different name is written to the data item and
            // persisted by id; an unchanged name is only logged.
            folderEdit.clearFocus();

            Editable editableText = folderEdit.getEditableText();
            String name = "";
            if(editableText != null){
              name = editableText.toString().trim();
            } else {
              SystemUiHelper.logVerbose("FolderBrowseView", "warning: getEditableText is null");
            }
            if (TextUtils.isEmpty(name)) {
              String oldName = folderItem.getTitle();
              folderEdit.setText(oldName);
            } else if (!TextUtils.equals(name, folderItem.getTitle())) {
              //  修改文件夹
              StartUpDataItem dataItem = folderItem.getItem();
              dataItem.setName(name);
              StartUpDataItem.updateItemById(context, dataItem);
            } else {
              SystemUiHelper.logDebug("FolderBrowseView", "Other name : " + name);
            }
            // Returning false lets the default editor handling run as well.
            return false;
          }
        });
    }

    //  禁止文件夹输入控件获得焦点
    @Override
    public void clearFocus() {
      // super.clearFocus is not called. Instead the name field becomes unfocusable and regains
      // focusability 1000 ms later, so it cannot take focus during that window.
      folderNameEdit.setFocusable(false);
      postDelayed(new Runnable() {
        @Override
        public void run() {
          folderNameEdit.setFocusable(true);
        }
      }, 1000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
      // A release inside the name field's hit rect returns false without dispatching, so no child
      // sees that up event. A release elsewhere commits the name like the editor action, blocks
      // refocus through clearFocus, and then dispatches normally.
      if (event.getAction() == MotionEvent.ACTION_UP && folderNameEdit != null) {
        Rect rect = new Rect();
        //  获取folderEdit方形区域
        folderNameEdit.getHitRect(rect);
        if (rect.contains((int) event.getX(), (int) event.getY())) {
          return false;
        } else {
          Editable editableText = folderNameEdit.getEditableText();
            String name = "";
            if(editableText != null){
                name = editableText.toString().trim();
            } else {
                SystemUiHelper.logVerbose("FolderBrowseView", "warning: getEditableText is null");
            }
          if (TextUtils.isEmpty(name)) {
            String oldName = folderItem.getTitle();
            folderNameEdit.setText(oldName);
          } else if (!TextUtils.equals(name, folderItem.getTitle())) {
            //  修改文件夹
            StartUpDataItem dataItem = folderItem.getItem();
            dataItem.setName(name);
            StartUpDataItem.updateItemById(context, dataItem);
          } else {
            SystemUiHelper.logWarn("FolderBrowseView", "Invalid branch.");
          }

          clearFocus();
        }
      }
      return super.dispatchTouchEvent(event);
    }


}
