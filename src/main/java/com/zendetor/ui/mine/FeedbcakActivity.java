/*
 * Collects a feedback text, an optional contact string, a required category and up to four gallery
 * pictures, then hands them to FeedbackPresenter. Tapping the add tile in the picture grid checks
 * storage permission and then either opens PictureSelector or asks for the permission. The
 * picker's result replaces selectedMedia and rebuilds selectedPaths, and the submit path sends
 * that path list. The category list slides open and shut by animating its height between 0 and
 * listHeight, which is measured once after the first layout. CategoryAdapter keeps the chosen
 * index, and onClick reads it to pick the group_name parameter before submitting.
 */
package com.zendetor.ui.mine;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.adapter.PictureGridAdapter;
import com.zendetor.presenter.FeedbackPresenter;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.AnimationUtils;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.PermissionConstants;
import com.zendetor.tool.PermissionUtils;
import com.zendetor.tool.TitleBarBuilder;
import com.zendetor.tool.ToastUtil;
import com.zendetor.ui.base.BaseActivity;
import com.zendetor.ui.callback.LoadingView;
import com.zendetor.ui.community.FullyGridLayoutManager;
import com.zendetor.view.refreshview.decoration.SpaceItemDecoration;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbcakActivity extends BaseActivity implements LoadingView {

    private TextView submitButton;
    /**
     * Created in onCreate with this activity as its view, and released and nulled in onDestroy.
     */
    private FeedbackPresenter presenter;
    private EditText descriptionInput;
    private EditText contactInput;
    // 相册列表
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Gallery filter passed to openGallery, limited to images.
     */
    private int pictureMode = PictureMimeType.ofImage();
    private int pictureStyle = R.style.picture_default_style;

    /**
     * Upload file paths, one per entry of selectedMedia and in the same order. Each picker result
     * rebuilds them, PhotoDataObserver shortens them, and submitFeedback receives them.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    private RecyclerView photoRecycler;
    private PictureGridAdapter photoAdapter;
    /**
     * Registered on photoAdapter in onCreate so grid changes reach selectedPaths and the count
     * text.
     */
    private PhotoDataObserver photoObserver;

    /**
     * Set from the grant results in onRequestPermissionsResult.
     */
    private boolean permissionGranted;
    /**
     * Filled by collectDeniedPermissions and turned into the array given to requestPermissions.
     */
    private List<String> permissions = new ArrayList<String>();
    private TextView tipsOne;
    /**
     * Shows the number of chosen pictures as "n/4".
     */
    private TextView selectedCountText;
    private TextView tipsThree;
    /**
     * Shows the chosen category name, or the placeholder once the selection is cleared.
     */
    private TextView categoryText;
    private TextView tipsFive;

    /**
     * Full height of the category list, read in the runnable posted at the end of onCreate. The
     * open and close animations both run between 0 and this value.
     */
    private int listHeight;

    private ImageView arrowView;
    private ListView groupListView;
    private CategoryAdapter groupAdapter;

    /**
     * Static, so every instance of the activity shares it. A name's position here is the index
     * that CategoryAdapter stores and that the switch in onClick maps to group_name.
     */
    private static ArrayList<String> categoryNames = new ArrayList<>();

    static {
        // Index 0 to 3 in this order; the switch in onClick must keep one case per entry.
        categoryNames.add("App相关");
        categoryNames.add("古北水镇景区");
        categoryNames.add("乌镇景区");
        categoryNames.add("乌江村景区");
    }

    /**
     * Shows an alert whose button opens this app's system details page through a package: URI, so
     * the user can grant storage access by hand after refusing it.
     */
    private void showSettingsDialog(String tip) {

        PermissionUtils.showAlert(this, tip,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                });
    }

    /**
     * Listener for the grid's add tile. The picker opens only when every storage permission is
     * already held; otherwise the permission is requested, and the user has to tap again after
     * granting it.
     */
    private PictureGridAdapter.OnAddClickListener permissionCallback = new PictureGridAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {

            if (PermissionUtils.hasPermissions(FeedbcakActivity.this,
                    PermissionConstants.STORAGE_PERMISSIONS)) {

                openPicker();

            } else {

                requestStoragePermission();
            }
        }
    };

    private void requestStoragePermission() {

        // Acts only on API 23 and later, where runtime permissions exist, and only while write
        // access is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionUtils.hasPermissions(FeedbcakActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {

            PermissionUtils.collectDeniedPermissions(FeedbcakActivity.this,
                    permissions, PermissionConstants.STORAGE_PERMISSIONS);

            // No system request is made when nothing is reported as denied.
            if (permissions.size() > 0) {

                // Request code 3 must match the case in onRequestPermissionsResult.
                requestPermissions(
                        permissions.toArray(new String[permissions.size()]),
                        3);
            }
        }
    }

    // =================== ui callback ====================

    @Override
    public void onSubmitSuccess() {

        // Presenter callback for a finished submission; the form is left as it is.
        ToastUtil.getInstance().show("反馈成功");
    }

    @Override
    public void onSubmitFailed() {

        ToastUtil.getInstance().show("反馈失败");
    }

    // 打开相册
    public void openPicker() {
        // Allows between one and four pictures in a three-column gallery and passes selectedMedia
        // so earlier picks start checked. The result comes back to onActivityResult under request
        // code 188.
        PictureSelector.create(this)
                .openGallery(pictureMode)
                .theme(pictureStyle)
                .maxSelectNum(4)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewImage(true)
                .isZoomAnim(true)
                .glideOverride(160, 160)
                .openClickSound(false)
                .selectionMedia(selectedMedia)
                .minimumCompressSize(100)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves selectedMedia, selectedPaths and the grid untouched.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 188:

                    // 图片选择结果回调
                    selectedMedia = PictureSelector.obtainMultipleResult(data);

                    // Cleared first so the paths match the new media list one to one instead of
                    // adding to the old ones.
                    selectedPaths.clear();
                    for (LocalMedia media : selectedMedia) {

                        // Prefers the cropped file, then the compressed file, then the original.
                        // For example, a compressed picture that was not cropped contributes
                        // getCompressPath().
                        if (media.isCut() || media.isCut() && media.isCompressed()) {

                            selectedPaths.add(media.getCutPath());
                            continue;

                        } else if (media.isCompressed()) {

                            selectedPaths.add(media.getCompressPath());
                            continue;

                        } else {

                            selectedPaths.add(media.getPath());
                            continue;
                        }
                    }

                    // For example, two pictures show "2/4".
                    selectedCountText.setText(selectedPaths.size() + "/4");

                    // The new list object has to be handed to the adapter again because the field
                    // was just reassigned.
                    photoAdapter.setPictures(selectedMedia);
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Reacts to the adapter's range-changed notification by removing the path at positionStart and
     * refreshing the count. It relies on that index matching selectedPaths.
     */
    public class PhotoDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {

            super.onItemRangeChanged(positionStart, itemCount);

            selectedPaths.remove(positionStart);

            selectedCountText.setText(selectedPaths.size() + "/4");
        }
    }

    @Override
    public void onClick(View view) {

        super.onClick(view);

        switch (view.getId()) {

            case R.id.arrow:

                // When the list is open, its height shrinks from listHeight to 0 over 300 ms and
                // the list is hidden at the end. Otherwise it is made visible at once and grows
                // from 0 to listHeight.
                if (groupListView.getVisibility() == View.VISIBLE) {

                    groupListView.setPivotX(0.5f);
                    groupListView.setPivotY(1f);
                    ValueAnimator listAniator = AnimationUtils.animateHeight(groupListView, listHeight, 0, 300);
                    listAniator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            super.onAnimationEnd(animation);

                            // INVISIBLE rather than GONE, so the visibility check on the next tap
                            // reads the closed state.
                            groupListView.setVisibility(View.INVISIBLE);
                        }
                    });

                } else {

                    groupListView.setPivotX(0.5f);
                    groupListView.setPivotY(0f);
                    ValueAnimator listAniator = AnimationUtils.animateHeight(groupListView, 0, listHeight, 300);
                    listAniator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            super.onAnimationEnd(animation);
                        }
                    });

                    // Made visible right away so that the growing height can be seen while it
                    // animates.
                    groupListView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.local_submit_btn:

                String description = descriptionInput.getText().toString();

                // Only the description is checked for emptiness; the contact text may be empty.
                if (TextUtils.isEmpty(description)) {

                    ToastUtil.getInstance().show("反馈意见不能为空");

                    return;
                }

                String connectInfo = contactInput.getText().toString();

                String categoryName = "";
                int selectedIndex = groupAdapter.getSelectedIndex();

                // -1 is the adapter's value for no selection, both at start and after the selected
                // row is tapped again.
                if (selectedIndex == -1) {

                    ToastUtil.getInstance().show("反馈类别不能为空");
                    return;
                }

                // Turns the index into the name sent as group_name. These strings are not the
                // displayed labels; for example, index 1 sends 古北水镇 while the list shows 古北水镇景区.
                switch (selectedIndex) {

                    case 0:
                        categoryName = "中景艺";

                        break;
                    case 1:

                        categoryName = "古北水镇";
                        break;
                    case 2:

                        categoryName = "乌镇";
                        break;
                    case 3:

                        categoryName = "乌江村";
                        break;
                }

                // Form fields for the presenter; the pictures travel separately as selectedPaths.
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("description", description);
                paramsMap.put("contact", connectInfo);
                paramsMap.put("group_name", categoryName);

                // selectedPaths may be empty because no picture check is made before submitting.
                presenter.submitFeedback(paramsMap, selectedPaths, this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The status bar color is set before super.onCreate runs.
        setStatusBarColor("#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbcak);

        arrowView = findViewById(R.id.arrow);
        arrowView.setOnClickListener(this);

        groupListView = findViewById(R.id.list_view);
        groupAdapter = new CategoryAdapter();
        groupListView.setAdapter(groupAdapter);
        groupListView.setDividerHeight(0);
        // Forces the first draw of the four category rows.
        groupAdapter.notifyDataSetChanged();

        submitButton = findViewById(R.id.local_submit_btn);
        submitButton.setTypeface(MyApplication.primaryTypeface);
        tipsOne = findViewById(R.id.tips_one);
        selectedCountText = findViewById(R.id.tips_two);
        tipsThree = findViewById(R.id.tips_three);
        categoryText = findViewById(R.id.tips_four);
        tipsFive = findViewById(R.id.tips_five);

        tipsOne.setTypeface(MyApplication.primaryTypeface);
        selectedCountText.setTypeface(MyApplication.primaryTypeface);
        tipsThree.setTypeface(MyApplication.primaryTypeface);
        categoryText.setTypeface(MyApplication.primaryTypeface);
        tipsFive.setTypeface(MyApplication.primaryTypeface);

        submitButton.setOnClickListener(this);
        descriptionInput = findViewById(R.id.input_text_description);
        descriptionInput.setTypeface(MyApplication.primaryTypeface);
        contactInput = findViewById(R.id.et_connect_info);
        contactInput.setTypeface(MyApplication.primaryTypeface);

        photoRecycler = findViewById(R.id.recycler);
        // 新建一个GridLayoutManger
        FullyGridLayoutManager manager = new FullyGridLayoutManager(FeedbcakActivity.this, 4, GridLayoutManager.VERTICAL, false);
        // Four columns in the picture grid.
        photoRecycler.setLayoutManager(manager);
        // A limit of four matches maxSelectNum in openPicker and the "/4" count text.
        photoAdapter = new PictureGridAdapter(FeedbcakActivity.this, permissionCallback, 4);
        photoAdapter.setPictures(selectedMedia);
        photoAdapter.setMaxCount(4);
        photoObserver = new PhotoDataObserver();
        // Lets grid removals shorten selectedPaths and update the count text.
        photoAdapter.registerAdapterDataObserver(photoObserver);

        photoRecycler.setAdapter(photoAdapter);
        photoRecycler.addItemDecoration(new SpaceItemDecoration(DensityUtil.dpToPx(3.8f)));
        photoAdapter.setOnItemClickListener(new PictureGridAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View v) {
                // Taps are ignored while nothing is chosen; position indexes selectedMedia
                // directly.
                if (selectedMedia.size() > 0) {

                    LocalMedia media = selectedMedia.get(position);
                    String pictureType = media.getPictureType();
                    // Only one media type value opens the full-screen preview; other types do
                    // nothing.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {

                        case 1:
                        // 预览图片
                        PictureSelector.create(FeedbcakActivity.this).externalPicturePreview(position, selectedMedia);
                        break;
                    }
                }
            }
        });

        // Asks for storage access on entry, so once it is granted the add tile opens the picker on
        // the first tap.
        requestStoragePermission();

        new TitleBarBuilder(this)
                .setTitle("意见反馈")
                .setTitleBarColor("#f4f4f4")
                .setBackClickListener(this);

        presenter = new FeedbackPresenter(this);

        // Read in a posted runnable because a view's height is 0 until it has been laid out.
        groupListView.post(new Runnable() {

            @Override
            public void run() {

                listHeight = groupListView.getHeight();
            }
        });
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The null check makes a second call do nothing, and nulling drops the reference to the
        // released presenter.
        if (presenter != null) {

            presenter.release();
            presenter = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {

            // Matches the code used in requestStoragePermission. If any permission is refused, the
            // dialog leading to system settings is shown.
            case 3:

                permissionGranted = PermissionUtils.allGranted(
                        grantResults);
                if (!permissionGranted) {

                    showSettingsDialog(CommonUtils.translate("sdcard_tips"));
                }
                break;
        }
    }

    /**
     * Builds the category rows from categoryNames and serves as the click listener for each row's
     * select button. It remembers the chosen position in selectedIndex.
     */
    public class CategoryAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * -1 means no category is chosen; onClick in the activity refuses to submit with this
         * value.
         */
        private int selectedIndex = -1;

        public int getSelectedIndex() {

            return selectedIndex;
        }

        @Override
        public int getCount() {
            return categoryNames.size();
        }

        @Override
        public Object getItem(int i) {
            return categoryNames.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            GroupViewHolder groupViewHolder;

            // Rows are inflated once and reused afterwards through the holder stored in the tag.
            if (view == null) {

                view = LayoutInflater.from(FeedbcakActivity.this).inflate(R.layout.view_feedback_group_item, viewGroup, false);
                groupViewHolder = new GroupViewHolder(view);
                view.setTag(groupViewHolder);

            } else {

                groupViewHolder = (GroupViewHolder) view.getTag();
            }

            String name = categoryNames.get(i);
            groupViewHolder.groupNameView.setText(name);
            groupViewHolder.selectView.setOnClickListener(this);
            // The position stored in the tag is what onClick reads back.
            groupViewHolder.selectView.setTag(i);

            return view;
        }

        @Override
        public void onClick(View btn) {

            // Tapping unselected row 2 sets the index to 2. Tapping it again finds the button
            // already selected and resets the index to -1.
            selectedIndex = (int) btn.getTag();

            if (btn.isSelected()) {

                selectedIndex = -1;
            }

            // Updates every visible child row, comparing each child's index with selectedIndex.
            for (int i = 0; i < groupListView.getChildCount(); i++) {

                View child = groupListView.getChildAt(i);

                ImageView selectButton = (ImageView) child.findViewById(R.id.select_btn);
                TextView nameView = (TextView) child.findViewById(R.id.group_name);

                if (i == selectedIndex) {

                    // The chosen row's button takes the opposite of btn's earlier state. Its text
                    // color then follows btn's state: the highlight color if selected, the default
                    // color if not.
                    selectButton.setSelected(!btn.isSelected());

                    if (btn.isSelected()) {

                        nameView.setTextColor(Color.parseColor("#d8830a"));

                    } else {

                        nameView.setTextColor(Color.parseColor("#1f1f1f"));
                    }

                } else {

                    // Every other row is shown unselected with the default color, so at most one
                    // row looks chosen.
                    selectButton.setSelected(false);
                    nameView.setTextColor(Color.parseColor("#1f1f1f"));
                }
            }

            // Placeholder shown when the tap cleared the selection.
            String selectedCategoryName = "请选择类别";

            if (selectedIndex != -1) {

                selectedCategoryName = categoryNames.get(selectedIndex);
            }

            categoryText.setText(selectedCategoryName);

            // Closes the list the same way the arrow does, but only after a 100 ms delay.
            groupListView.setPivotX(0.5f);
            groupListView.setPivotY(1f);
            ValueAnimator listAniator = AnimationUtils.animateHeight(groupListView, listHeight, 0, 300);

            listAniator.setStartDelay(100);
            listAniator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {

                    super.onAnimationEnd(animation);

                    groupListView.setVisibility(View.INVISIBLE);
                }
            });
        }

        /**
         * Caches the name and select views of one row so recycled rows skip the view lookups.
         */
        public class GroupViewHolder {

            public TextView groupNameView;
            public ImageView selectView;

            public GroupViewHolder(View view) {

                groupNameView = (TextView) view.findViewById(R.id.group_name);
                groupNameView.setTypeface(MyApplication.primaryTypeface);
                selectView = view.findViewById(R.id.select_btn);
            }
        }
    }
}
