/*
 * Lets the user build a named camera scene from eleven settings, or edit or delete a stored scene,
 * on a screen of rows that each open a single-choice dialog. onCreate reads the intent's "type"
 * and "name" extras, then initView binds the views and wires update and delete. In edit mode it
 * loads the named scene and shows the update/delete bar; in add mode it fills defaults and shows
 * the save button. Each setting's current value lives in its TextView: buttonOnclick opens
 * showDialog at the index of that text, and confirming the dialog writes the choice back. Save,
 * update and delete go through the GMCameraConfigProvider singleton and finish the activity only
 * on a positive result.
 */
package cn.drabenor.glassmanager.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.drabenor.glassmanager.R;
import cn.drabenor.glassmanager.dataprovider.GMCameraConfigProvider;
import cn.drabenor.glassmanager.models.CameraConfig;
import cn.drabenor.glassmanager.widget.view.MyDialog;

public class CustomizeCameraActivity extends BaseActivity
{

    private static final String TAG = CustomizeCameraActivity.class.getSimpleName();

    // 曝光补偿
    private RelativeLayout rl_exposure_compensation;
    /**
     * Options for each setting, in the order the dialog lists them. getIndex compares a TextView's
     * text with these entries, so a stored value must equal an entry exactly, or the dialog opens
     * with entry 0 checked.
     */
    private String[] str_exposure_compensation = { "+3", "+2", "+1", "0", "-1", "-2", "-3" };
    // 曝光模式
    private RelativeLayout rl_exposure_mode;
    private String[] str_exposure_mode = { "自动", "手动", "夜景", "背光", "聚光灯", "运动", "雪景", "海滩", "光圈优先", "小光圈" };
    // 白平衡
    private RelativeLayout rl_white_balance;
    private String[] str_white_balance = { "自动", "日光", "阴天", "白炽灯", "荧光灯", "黄昏", "渐变", "暖色荧光灯" };
    // 对焦模式
    private RelativeLayout rl_focus_mode;
    private String[] str_focus_mode = { "自动", "特写", "无限远", "固定", "扩展景深" };
    // 色彩效果
    private RelativeLayout rl_color_effect;
    private String[] str_color_effect = { "正常", "单色", "负片", "曝光", "怀旧", "色调分离", "白板", "黑板", "潜水" };
    // ISO
    private RelativeLayout rl_iso;
    private String[] str_iso = { "自动", "100", "200", "400", "800", "1000", "1200", "1600" };
    // 视频稳定
    private RelativeLayout rl_video_stabilization;
    private String[] str_video_stabilization = { "开启", "关闭" };
    // 抗频闪
    private RelativeLayout rl_anti_banding;
    private String[] str_anti_banding = { "自动", "50Hz", "60Hz", "关闭" };
    // 锐度
    private RelativeLayout rl_sharpness;
    /**
     * Sharpness, brightness and contrast share the same nine steps, from 100 down to -100 in steps
     * of 25. For example, the default brightness "50" sits at index 2.
     */
    private String[] str_sharpness = { "100", "75", "50", "25", "0", "-25", "-50", "-75", "-100" };
    // 亮度
    private RelativeLayout rl_brightness;
    private String[] str_brightness = { "100", "75", "50", "25", "0", "-25", "-50", "-75", "-100" };
    // 对比度
    private RelativeLayout rl_contrast;
    private String[] str_contrast = { "100", "75", "50", "25", "0", "-25", "-50", "-75", "-100" };

    private TextView txt_exposure_compensation, txt_exposure_mode, txt_focus_mode, txt_color_effect;
    private TextView txt_white_balance, txt_iso, txt_video_stabilization, txt_anti_banding;
    private TextView txt_sharpness, txt_brightness, txt_contrast;

    /**
     * Defaults that initConfig(null) shows in add mode, each one an entry of its option array. The
     * single-choice listener in showDialog also overwrites the matching field on every row tap,
     * whether or not that dialog is then confirmed.
     */
    private String exposure_compensation = "0", exposure_mode = "自动", white_balance = "自动", focus_mode = "自动",
            color_effect = "正常", iso = "自动", video_stabilization = "开启", anti_banding = "自动", sharpness = "100",
            brightness = "50", contrast = "100";

    private Button save_customize_scene;
    private LinearLayout update_scene;
    private Button update_customize_scene;
    private Button delete_customize_scene;
    private EditText edit_name = null;
    /**
     * Values of the intent's "type" extra. Only ENTER_FROM_EDIT selects edit mode; any other
     * value, including a missing extra, gives add mode.
     */
    public static final String ENTER_FROM_EDIT = "enter_from_edit";
    public static final String ENTER_FROM_ADD = "enter_from_add";
    /**
     * Replaced in onCreate by the "type" extra, so it can be null here when the extra is absent.
     */
    private String enter_from = ENTER_FROM_ADD;
    /**
     * Key of the scene being edited, taken from the "name" extra and used to load, update and
     * delete it. In add mode it can be null, and nothing in that path reads it.
     */
    private String edit_scene_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_customize);
        // getStringExtra returns null for an absent extra, which the ENTER_FROM_EDIT.equals check
        // in initView treats as add mode.
        enter_from = getIntent().getStringExtra("type");
        edit_scene_name = getIntent().getStringExtra("name");
        setActionTitle(R.string.customize_scene);
        // Must run after setContentView, because it looks views up by id, and after both extras
        // are read, because it branches on them.
        initView();

    }

    /**
     * 初始化界面控件，并进行相关配置
     */
    private void initView()
    {

        rl_exposure_compensation = (RelativeLayout) findViewById(R.id.rl_exposure_compensation);
        rl_exposure_mode = (RelativeLayout) findViewById(R.id.rl_exposure_mode);
        rl_white_balance = (RelativeLayout) findViewById(R.id.rl_white_balance);
        rl_focus_mode = (RelativeLayout) findViewById(R.id.rl_focus_mode);
        rl_color_effect = (RelativeLayout) findViewById(R.id.rl_color_effect);
        rl_iso = (RelativeLayout) findViewById(R.id.rl_iso);
        rl_video_stabilization = (RelativeLayout) findViewById(R.id.rl_video_stabilization);
        rl_anti_banding = (RelativeLayout) findViewById(R.id.rl_anti_banding);
        rl_sharpness = (RelativeLayout) findViewById(R.id.rl_sharpness);
        rl_brightness = (RelativeLayout) findViewById(R.id.rl_brightness);
        rl_contrast = (RelativeLayout) findViewById(R.id.rl_contrast);
        txt_exposure_compensation = (TextView) findViewById(R.id.txt_exposure_compensation);
        txt_exposure_mode = (TextView) findViewById(R.id.txt_exposure_mode);
        txt_focus_mode = (TextView) findViewById(R.id.txt_focus_mode);
        txt_color_effect = (TextView) findViewById(R.id.txt_color_effect);
        txt_white_balance = (TextView) findViewById(R.id.txt_white_balance);
        txt_iso = (TextView) findViewById(R.id.txt_iso);
        txt_video_stabilization = (TextView) findViewById(R.id.txt_video_stabilization);
        txt_anti_banding = (TextView) findViewById(R.id.txt_anti_banding);
        txt_sharpness = (TextView) findViewById(R.id.txt_sharpness);
        txt_brightness = (TextView) findViewById(R.id.txt_brightness);
        txt_contrast = (TextView) findViewById(R.id.txt_contrast);
        save_customize_scene = (Button) findViewById(R.id.save_customize_scene);

        update_scene = (LinearLayout) findViewById(R.id.update_scene);
        update_customize_scene = (Button) findViewById(R.id.update_customize_scene);
        // Update keeps the scene's original name, edit_scene_name, as its key, so a scene cannot
        // be renamed here. All eleven values are read from the TextViews as they stand.
        update_customize_scene.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                CameraConfig config = new CameraConfig();
                config.setConfig_name(edit_scene_name);
                config.setExposure_compensation(txt_exposure_compensation.getText().toString());
                config.setExposure_mode(txt_exposure_mode.getText().toString());
                config.setFocus_mode(txt_focus_mode.getText().toString());
                config.setColor_effect(txt_color_effect.getText().toString());
                config.setVideo_stabilization(txt_video_stabilization.getText().toString());
                config.setIso(txt_iso.getText().toString());
                config.setWhite_balance(txt_white_balance.getText().toString());
                config.setAnti_banding(txt_anti_banding.getText().toString());
                config.setSharpness(txt_sharpness.getText().toString());
                config.setBrightness(txt_brightness.getText().toString());
                config.setContrast(txt_contrast.getText().toString());
                // A positive count means the row was updated. Otherwise the activity stays open
                // with the edits still on screen.
                if (GMCameraConfigProvider.getInstance().updateCameraConfig(config) > 0)
                {
                    Toast.makeText(CustomizeCameraActivity.this, "更新成功", Toast.LENGTH_LONG).show();
                    CustomizeCameraActivity.this.finish();
                }
                else
                {
                    Toast.makeText(CustomizeCameraActivity.this, "更新失败", Toast.LENGTH_LONG).show();
                }
            }
        });
        delete_customize_scene = (Button) findViewById(R.id.delete_customize_scene);
        delete_customize_scene.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The confirmation layout is shown inside MyDialog, and the scene is deleted only
                // from its onConfirm callback.
                View view = getLayoutInflater().inflate(R.layout.layout_mydialog_scene_update, null);
                MyDialog dialog = new MyDialog(CustomizeCameraActivity.this, new MyDialog.OnCustomDialogListener()
                {

                    @Override
                    public void onConfirm()
                    {
                        // Deletes by the name the screen was opened with. A positive count closes
                        // the screen; any other result keeps it open.
                        if (GMCameraConfigProvider.getInstance().deleteCameraSceneByName(edit_scene_name) > 0)
                        {
                            Toast.makeText(CustomizeCameraActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                            CustomizeCameraActivity.this.finish();
                        }
                        else
                        {
                            Toast.makeText(CustomizeCameraActivity.this, "删除失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.setDialogView(view);
                dialog.show();
            }
        });

        // In edit mode the stored scene fills the rows. If the provider returns null for that
        // name, initConfig falls back to the default fields.
        if (ENTER_FROM_EDIT.equals(enter_from))
        {
            CameraConfig config = GMCameraConfigProvider.getInstance().getCameraConfigByName(edit_scene_name);
            initConfig(config);
            update_scene.setVisibility(View.VISIBLE);
            save_customize_scene.setVisibility(View.GONE);
        }
        else
        {
            // In add mode the rows start from the default field values, and only the save button
            // is visible.
            initConfig(null);
            update_scene.setVisibility(View.GONE);
            save_customize_scene.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化自定义拍照场景每个模式的值
     */
    private void initConfig(CameraConfig config)
    {
        // A null config means "use defaults", so both add mode and a failed lookup in edit mode
        // end up in this branch.
        if (null == config)
        {
            txt_exposure_compensation.setText(exposure_compensation);
            txt_exposure_mode.setText(exposure_mode);
            txt_white_balance.setText(white_balance);
            txt_focus_mode.setText(focus_mode);
            txt_color_effect.setText(color_effect);
            txt_iso.setText(iso);
            txt_video_stabilization.setText(video_stabilization);
            txt_anti_banding.setText(anti_banding);
            txt_sharpness.setText(sharpness);
            txt_brightness.setText(brightness);
            txt_contrast.setText(contrast);
        }
        else
        {
            // Stored strings are shown as they are. A value that is not an entry of its option
            // array still displays, but getIndex later opens its dialog at entry 0.
            txt_exposure_compensation.setText(config.getExposure_compensation());
            txt_exposure_mode.setText(config.getExposure_mode());
            txt_white_balance.setText(config.getWhite_balance());
            txt_focus_mode.setText(config.getFocus_mode());
            txt_color_effect.setText(config.getColor_effect());
            txt_iso.setText(config.getIso());
            txt_video_stabilization.setText(config.getVideo_stabilization());
            txt_anti_banding.setText(config.getAnti_banding());
            txt_sharpness.setText(config.getSharpness());
            txt_brightness.setText(config.getBrightness());
            txt_contrast.setText(config.getContrast());
        }
    }

    /**
     * 点击事件处理 显示对应模式的对话框，并进行相关设置
     */
    @Override
    public void buttonOnclick(View view)
    {
        super.buttonOnclick(view);
        switch (view.getId())
        {
        case R.id.rl_exposure_compensation:
            // Each row passes the index of its current text as the preselected choice. For
            // example, exposure compensation showing "-1" gives getIndex 4, so "-1" is checked
            // when the dialog opens.
            showDialog(
                    str_exposure_compensation,
                    getResources().getString(R.string.exposure_compensation),
                    getIndex(str_exposure_compensation, txt_exposure_compensation.getText().toString()),
                    ConfigType.EXPOSURE_COMPENSATION);
            break;
        case R.id.rl_exposure_mode:
            showDialog(str_exposure_mode, getResources().getString(R.string.exposure_mode),
                    getIndex(str_exposure_mode, txt_exposure_mode.getText().toString()), ConfigType.EXPOSURE_MODE);
            break;
        case R.id.rl_white_balance:
            showDialog(str_white_balance, getResources().getString(R.string.white_balance),
                    getIndex(str_white_balance, txt_white_balance.getText().toString()), ConfigType.WHITE_BALANCE);
            break;
        case R.id.rl_focus_mode:
            showDialog(str_focus_mode, getResources().getString(R.string.focus_mode),
                    getIndex(str_focus_mode, txt_focus_mode.getText().toString()), ConfigType.FOCUS_MODE);
            break;
        case R.id.rl_color_effect:
            showDialog(str_color_effect, getResources().getString(R.string.color_effect),
                    getIndex(str_color_effect, txt_color_effect.getText().toString()), ConfigType.COLOR_EFFECT);
            break;
        case R.id.rl_iso:
            showDialog(str_iso, getResources().getString(R.string.iso),
                    getIndex(str_iso, txt_iso.getText().toString()), ConfigType.ISO);
            break;
        case R.id.rl_anti_banding:
            showDialog(str_anti_banding, getResources().getString(R.string.anti_banding),
                    getIndex(str_anti_banding, txt_anti_banding.getText().toString()), ConfigType.ANTI_BANDING);
            break;
        case R.id.rl_sharpness:
            showDialog(str_sharpness, getResources().getString(R.string.sharpness),
                    getIndex(str_sharpness, txt_sharpness.getText().toString()), ConfigType.SHARPNESS);
            break;
        case R.id.rl_brightness:
            showDialog(str_brightness, getResources().getString(R.string.brightness),
                    getIndex(str_brightness, txt_brightness.getText().toString()), ConfigType.BRIGHTNESS);
            break;
        case R.id.rl_contrast:
            showDialog(str_contrast, getResources().getString(R.string.contrast),
                    getIndex(str_contrast, txt_contrast.getText().toString()), ConfigType.CONTRAST);
            break;
        case R.id.rl_video_stabilization:
            showDialog(str_video_stabilization, getResources().getString(R.string.video_stabilization),
                    getIndex(str_video_stabilization, txt_video_stabilization.getText().toString()),
                    ConfigType.VIDEO_STABILIZATION);
            break;
        case R.id.save_customize_scene:
            {
                // edit_name is reassigned every time the save dialog opens, so onConfirm reads the
                // field of the dialog actually shown.
                View dialogView = getLayoutInflater().inflate(R.layout.layout_mydialog_scene_name, null);
                edit_name = (EditText) dialogView.findViewById(R.id.edit_name);
                MyDialog dialog = new MyDialog(CustomizeCameraActivity.this, new MyDialog.OnCustomDialogListener()
                {

                    @Override
                    public void onConfirm()
                    {
                        // Trimming means a name of only spaces counts as empty, shows the warning
                        // and inserts nothing.
                        final String sceneName = edit_name.getText().toString().trim();
                        if (sceneName.isEmpty())
                        {
                            Toast.makeText(CustomizeCameraActivity.this, "模式名称不能为空", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            CameraConfig config = new CameraConfig();
                            config.setConfig_name(sceneName);
                            // Saving a new scene reads each value from its TextView, the same as
                            // updating: a choice shows there only once its dialog is confirmed.
                            config.setExposure_compensation(txt_exposure_compensation.getText().toString());
                            config.setExposure_mode(txt_exposure_mode.getText().toString());
                            config.setWhite_balance(txt_white_balance.getText().toString());
                            config.setFocus_mode(txt_focus_mode.getText().toString());
                            config.setColor_effect(txt_color_effect.getText().toString());
                            config.setIso(txt_iso.getText().toString());
                            config.setVideo_stabilization(txt_video_stabilization.getText().toString());
                            config.setAnti_banding(txt_anti_banding.getText().toString());
                            config.setSharpness(txt_sharpness.getText().toString());
                            config.setBrightness(txt_brightness.getText().toString());
                            config.setContrast(txt_contrast.getText().toString());
                            // The insert result picks the outcome: a positive value means saved
                            // and the screen closes; -2 means the name is already taken; anything
                            // else is a failure. In both failure cases the activity stays open and
                            // the name dialog's handling is left to MyDialog.
                            long result = GMCameraConfigProvider.getInstance().insertCameraConfig(config);
                            if (result > 0)
                            {
                                Toast.makeText(CustomizeCameraActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                CustomizeCameraActivity.this.finish();
                            }
                            else if (result == -2)
                            {
                                Toast.makeText(CustomizeCameraActivity.this, "模式名已存在", Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(CustomizeCameraActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                dialog.setDialogView(dialogView);
                dialog.show();
            }
            break;

        default:
            break;
        }
    }

    /**
     * 获取需要对话框显示的配置的参数所在str数组的下标
     */
    private int getIndex(String[] str_array, String str)
    {
        // Linear search in which the first equal entry wins. When nothing matches, the index stays
        // 0, so the first option is checked. For example, "25" in the sharpness array returns 3,
        // while a value outside the array returns 0 and checks "100".
        int index = 0;
        int len = str_array.length;
        for (int i = 0; i < len; i++)
        {
            if (str_array[i].equals(str))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 配置类型
     */
    public enum ConfigType {
        /**
         * Tells the shared showDialog which field and which TextView to update; each constant is
         * matched in both of its switches.
         */
        EXPOSURE_COMPENSATION, EXPOSURE_MODE, WHITE_BALANCE, FOCUS_MODE, COLOR_EFFECT, VIDEO_STABILIZATION, ISO, ANTI_BANDING, SHARPNESS, BRIGHTNESS, CONTRAST
    };

    /**
     * Builds a single-choice dialog titled with title and preselected at defaultValue, which
     * getIndex keeps within 0..choice.length-1. Row taps update the matching field, OK copies the
     * checked row to the matching TextView, and Cancel leaves the TextView as it was.
     */
    private void showDialog(final String[] choice, final String title, int defaultValue, final ConfigType type)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // Tapping a row in a single-choice AlertDialog does not close it. This listener only shows
        // a toast with the pick and stores it in the field for type, so several taps each
        // overwrite the field.
        builder.setSingleChoiceItems(choice, defaultValue, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Toast.makeText(CustomizeCameraActivity.this, title + "为：" + choice[which], Toast.LENGTH_SHORT).show();
                switch (type)
                {
                case EXPOSURE_COMPENSATION:
                    exposure_compensation = choice[which];
                    break;
                case EXPOSURE_MODE:
                    exposure_mode = choice[which];
                    break;
                case WHITE_BALANCE:
                    white_balance = choice[which];
                    break;
                case FOCUS_MODE:
                    focus_mode = choice[which];
                    break;
                case COLOR_EFFECT:
                    color_effect = choice[which];
                    break;
                case VIDEO_STABILIZATION:
                    video_stabilization = choice[which];
                    break;
                case ISO:
                    iso = choice[which];
                    break;
                case ANTI_BANDING:
                    anti_banding = choice[which];
                    break;
                case SHARPNESS:
                    sharpness = choice[which];
                    break;
                case BRIGHTNESS:
                    brightness = choice[which];
                    break;
                case CONTRAST:
                    contrast = choice[which];
                    break;

                default:
                    break;
                }
            }
        });
        // Copies the checked row into this setting's TextView: the row picked, or the row of the
        // shown value when none was tapped. Saving and updating read the TextViews, so a value
        // reaches the database only after this step has run.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The checked position comes from the list itself, not from the field. Because
                // defaultValue is always a valid index, some row is checked even when the user
                // taps none, and the index into choice stays in range.
                String checked = choice[((AlertDialog) dialog).getListView().getCheckedItemPosition()];
                switch (type)
                {
                case EXPOSURE_COMPENSATION:
                    txt_exposure_compensation.setText(checked);
                    break;
                case EXPOSURE_MODE:
                    txt_exposure_mode.setText(checked);
                    break;
                case WHITE_BALANCE:
                    txt_white_balance.setText(checked);
                    break;
                case FOCUS_MODE:
                    txt_focus_mode.setText(checked);
                    break;
                case COLOR_EFFECT:
                    txt_color_effect.setText(checked);
                    break;
                case VIDEO_STABILIZATION:
                    txt_video_stabilization.setText(checked);
                    break;
                case ISO:
                    txt_iso.setText(checked);
                    break;
                case ANTI_BANDING:
                    txt_anti_banding.setText(checked);
                    break;
                case SHARPNESS:
                    txt_sharpness.setText(checked);
                    break;
                case BRIGHTNESS:
                    txt_brightness.setText(checked);
                    break;
                case CONTRAST:
                    txt_contrast.setText(checked);
                    break;
                default:
                    break;
                }
            }
        });
        // The empty handler still dismisses the dialog, as AlertDialog buttons do, leaving the
        // TextView unchanged. The field may already hold a tapped value from the row listener.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        // Creates and shows the dialog at once. Its results arrive only through the listeners
        // above, so this method returns before any choice is made.
        builder.show();
    }
}
