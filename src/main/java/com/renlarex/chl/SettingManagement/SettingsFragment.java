/*
 * Builds the settings screen: a link to the password-change screen, three choice rows whose stored
 * index is read and written through NetUtils, the app version label, and a picker that shares a
 * chosen log file with another app. Each choice row pairs a title view and a value view that open
 * the same selection dialog. Picking an item writes its position and then re-reads the stored
 * value to refresh the row's text. The value-view fields must be assigned in onCreateView before
 * the matching set…Text call, because those methods write straight into them.
 */
package com.renlarex.chl.SettingManagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.renlarex.chl.R;
import com.renlarex.chl.UserManagement.ModifyPwdActivity;
import com.renlarex.chl.utils.LogFileAdapter;
import com.renlarex.chl.utils.NetUtils;

import java.io.File;
import java.util.ArrayList;

public class SettingsFragment extends Fragment {

    /**
     * Value views for the three choice rows; they stay null until onCreateView assigns them, and
     * the set…Text methods write into them afterwards.
     */
    private TextView txtCalMagSetting = null;

    private TextView txtAmSetting = null;

    private TextView txtSaltSetting = null;

    /**
     * Log file names, fetched again on every tap of the log row; the dialog callback reads this
     * field when an item is picked, so a position maps to the same list that built the dialog's
     * items.
     */
    private ArrayList<String> log_files = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        // 修改密码
        TextView txtModifyPwd = (TextView)rootView.findViewById(R.id.modifyPwdTextView);
        // Opens the password-change screen; it is started with startActivity, so its result is not
        // read here.
        txtModifyPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(rootView.getContext(), ModifyPwdActivity.class);
                startActivity(intent);
            }
        });

        // 钙镁设备版本
        TextView txtCalMagSettingTitle = (TextView)rootView.findViewById(R.id.txtCalMagSettingTitle);
        txtCalMagSetting = (TextView)rootView.findViewById(R.id.txtCalMagSetting);

        // Shows the stored choice before any tap; this must come after the assignment above, since
        // setCalMagDeviceTypeText writes into txtCalMagSetting.
        setCalMagDeviceTypeText();
        txtCalMagSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCalMagDeviceTypeSelect();
            }
        });

        // The title opens the same dialog as the value, so tapping either part of the row starts
        // the selection.
        txtCalMagSettingTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCalMagDeviceTypeSelect();
            }
        });

        // 氨氮设备版本
        TextView txtAmSettingTitle = (TextView)rootView.findViewById(R.id.txtAmSettingTitle);
        txtAmSetting = (TextView)rootView.findViewById(R.id.txtAmSetting);

        setAmDeviceTypeText();
        txtAmSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAmDeviceTypeSelect();
            }
        });

        txtAmSettingTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAmDeviceTypeSelect();
            }
        });

        // 水样盐度
        TextView txtSaltSettingTitle = (TextView)rootView.findViewById(R.id.txtSaltSettingTitle);
        txtSaltSetting = (TextView)rootView.findViewById(R.id.txtSaltSetting);

        setSaltTypeText();
        txtSaltSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaltTypeSelect();
            }
        });

        txtSaltSettingTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaltTypeSelect();
            }
        });

        TextView txtVersion = (TextView)rootView.findViewById(R.id.txtVersion);
        // If the package lookup fails, the exception is only printed and txtVersion keeps the text
        // it had from the layout.
        PackageManager pm = getContext().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getContext().getPackageName(), 0);
            String version = pi.versionName;
            txtVersion .setText(version);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView txtMaintainLog = (TextView)rootView.findViewById(R.id.txtMaintainLog);
        txtMaintainLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log_files = LogFileAdapter.get_log_files();
                // A null or empty list shows a toast instead of an empty dialog.
                if(log_files == null || log_files.size() == 0) {
                    Toast.makeText(getContext(), "无日志文件！", Toast.LENGTH_LONG).show();
                } else {
                    new AlertDialog.Builder(getContext()).setTitle("请选择要上传的日志文件").setIcon(R.drawable.ic_point_blue)
                            .setItems(log_files.toArray(new String[log_files.size()]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A negative position is dropped before it is used to index
                                    // log_files.
                                    if (which<0)
                                        return;
                                    Toast.makeText(getContext(), log_files.get(which), Toast.LENGTH_LONG).show();
                                    // The chosen name is joined to a fixed files directory path;
                                    // if no file exists there, nothing is sent.
                                    File file = new File("/data/data/manage.fishery.com.chl/files/"+log_files.get(which));
                                    if (file.exists()) {
                                        Uri path = null;
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            path = FileProvider.getUriForFile(getContext(), "manage.fishery.com.chl.fileprovider", file);
                                        } else {
                                            path = Uri.fromFile(file);
                                        }
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("*/*");
                                        intent.putExtra(Intent.EXTRA_STREAM, path);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(Intent.createChooser(intent, "发送调试信息到..."));
                                    }
                                }
                            }).create().show();
                }
            }
        });

        return rootView;
    }

    /**
     * Lists the entries of R.array.calmagDeviceType and stores the picked position as an int, so
     * the stored value is an index into that array; for example, choosing the second entry stores
     * 1.
     */
    void onCalMagDeviceTypeSelect() {
        new AlertDialog.Builder(getContext()).setTitle("请选择钙镁设备版本：").setIcon(R.drawable.ic_point_blue).
                setItems(getResources().getStringArray(R.array.calmagDeviceType), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the stored index inside the array, so the later lookup in
                // setCalMagDeviceTypeText stays in range for any value written here.
                if (which >= 0 && which < getResources().getStringArray(R.array.calmagDeviceType).length) {
                    NetUtils.writeCalMagDeviceType(getContext(), which);
                    setCalMagDeviceTypeText();
                }
            }
        }).create().show();
    }

    /**
     * Same flow as onCalMagDeviceTypeSelect, storing an index into R.array.amDeviceType and
     * refreshing txtAmSetting.
     */
    void onAmDeviceTypeSelect() {
        new AlertDialog.Builder(getContext()).setTitle("请选择氨氮设备版本：").setIcon(R.drawable.ic_point_blue).
                setItems(getResources().getStringArray(R.array.amDeviceType), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0 && which < getResources().getStringArray(R.array.amDeviceType).length) {
                            NetUtils.writeAmDeviceType(getContext(), which);
                            setAmDeviceTypeText();
                        }
                    }
                }).create().show();
    }

    /**
     * Same flow again, storing an index into R.array.saltType and refreshing txtSaltSetting.
     */
    void onSaltTypeSelect() {
        new AlertDialog.Builder(getContext()).setTitle("请选择水样盐度：").setIcon(R.drawable.ic_point_blue).
                setItems(getResources().getStringArray(R.array.saltType), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0 && which < getResources().getStringArray(R.array.saltType).length) {
                            NetUtils.writeSaltType(getContext(), which);
                            setSaltTypeText();
                        }
                    }
                }).create().show();
    }

    /**
     * Shows the array entry at the stored index; the stored value must be a valid index into
     * R.array.calmagDeviceType, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    void setCalMagDeviceTypeText() {
        int no = NetUtils.readCalMagDeviceType(getContext());
        txtCalMagSetting.setText(getResources().getStringArray(R.array.calmagDeviceType)[no]);
    }

    /**
     * Same precondition: the stored value must index R.array.amDeviceType.
     */
    void setAmDeviceTypeText() {
        int no = NetUtils.readAmDeviceType(getContext());
        txtAmSetting.setText(getResources().getStringArray(R.array.amDeviceType)[no]);
    }

    /**
     * Same precondition: the stored value must index R.array.saltType.
     */
    void setSaltTypeText() {
        int no = NetUtils.readSaltType(getContext());
        txtSaltSetting.setText(getResources().getStringArray(R.array.saltType)[no]);
    }

}
