/*
 * Shows the user's devices in one of two layouts, chosen by MyApplication.instance.devType. When
 * devType is 2, the lists are hidden and a single panel shows a code string, the account name and
 * a QR bitmap for the current device. For any other devType, three lists are loaded from DbManager
 * by bind type 1, 2 and 3 and each is shown in its own RecyclerView with its own
 * DeviceListAdapter. The same rebuild runs from onCreateView, onResume, EventBus MessageEvent
 * actions, a self-reposting Handler message and activity results. The handler is created in
 * onCreate, so onCreate must run before onResume and onPause, which use it. The handler loop
 * rebuilds only while MyApplication.instance.needRefresh is set, and it clears that flag after
 * each rebuild.
 */
package com.landavel.antiobsession.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.landavel.antiobsession.MyApplication;
import com.landavel.antiobsession.R;
import com.landavel.antiobsession.activity.device.AddDeviceInfoActivity;
import com.landavel.antiobsession.activity.device.BindHostDeviceActivity;
import com.landavel.antiobsession.activity.device.DeviceSettingDetalsActivity;
import com.landavel.antiobsession.activity.device.SelectDevTypeActivity;

import app.dialog.ConfirmDialog;
import app.dialog.UnbindDialog2;
import app.ui.DeviceActionCallbackImpl;
import app.callback.GestureCallback;
import app.util.DeviceTypeDialogs;
import app.util.DeviceUtils;
import app.util.AesCrypto;
import app.util.ToastUtils;
import app.model.ShortcutItem;
import app.ui.adapter.DeviceListAdapter;
import app.ui.DeviceItemClickHandler;
import app.ui.DeviceListClickHandler;
import app.ui.FunctionItemClickHandler;
import app.event.MessageEvent;
import app.data.AppUtils;
import app.db.DbManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener for the add buttons and its own Handler.Callback for the
 * polling message created in onCreate.
 */
public class DeviceFragment extends Fragment implements View.OnClickListener, Handler.Callback{
    @BindView(R.id.slave_dev_list) public RecyclerView slave_dev_list;
    @BindView(R.id.local_dev_list) public RecyclerView local_dev_list;
    @BindView(R.id.slave_cooperation_dev_list) public RecyclerView slave_cooperation_dev_list;
    @BindView(R.id.add_dev_tv) public TextView add_dev_tv;
    @BindView(R.id.host_title) public TextView host_title;
    @BindView(R.id.slave_title) public TextView slave_title;
    @BindView(R.id.slave_cooperation_title) public TextView slave_cooperation_title;
    /**
     * Each of these lists is replaced by a fresh DbManager query on every refresh, never edited in
     * place, and the matching adapter's devices field is pointed at the new list.
     */
    public ArrayList<ShortcutItem> localDevs;
    public ArrayList<ShortcutItem> slaveDevs;
    public ArrayList<ShortcutItem> cooperationDevs;
    @BindView(R.id.add_local_dev) public Button add_local_dev;
    @BindView(R.id.add_slave_dev) public Button add_slave_dev;
    @BindView(R.id.add_cooperation_dev) public Button add_cooperation_dev;
    public DeviceListAdapter localDevAdapter;
    public DeviceListAdapter slaveDevAdapter;
    public DeviceListAdapter cooperationDevAdapter;
    public RelativeLayout localListRl,slaveListRl,cooperationListRl,addRl,titleRl,slaveRl;
    public Handler handler;
    @BindView(R.id.name_tv) public TextView name_tv;
    @BindView(R.id.hard_code_tv) public TextView hard_code_tv;
    public TextView slaveInfoTitle;
    public static final int DEFAULT_MODE=0;
    /**
     * Records which bind type to re-query when an activity started with request code 1000 returns:
     * 1 for host, 2 for watch, 3 for cooperation; onClick and startBindHostActivity set it just
     * before launching.
     */
    public int addDeviceMode =1;
    @BindView(R.id.hard_code_iv) public ImageView hard_code_iv;
    public GestureCallback deviceCallback;
    public ConfirmDialog unbindConfirmDialog;
    public UnbindDialog2 unbindStepDialog;
    /**
     * Replaced by a newly generated bitmap on every rebuild in devType 2 mode, then set on
     * hard_code_iv.
     */
    public Bitmap qrBitmap =null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device,container,false);
        // ButterKnife fills the @BindView fields first; the lookups below then assign them again
        // and also set the fields that have no annotation.
        ButterKnife.bind(this, view);
        slave_dev_list = view.findViewById(R.id.slave_dev_list);
        local_dev_list = view.findViewById(R.id.local_dev_list);
        slave_cooperation_dev_list = view.findViewById(R.id.slave_cooperation_dev_list);
        host_title = view.findViewById(R.id.host_title);
        slave_title = view.findViewById(R.id.slave_title);
        slave_cooperation_title = view.findViewById(R.id.slave_cooperation_title);
        add_local_dev = view.findViewById(R.id.add_local_dev);
        add_slave_dev = view.findViewById(R.id.add_slave_dev);
        add_cooperation_dev = view.findViewById(R.id.add_cooperation_dev);
        add_dev_tv = view.findViewById(R.id.add_dev_tv);
        slaveRl = view.findViewById(R.id.slave_rl);
        slaveInfoTitle = view.findViewById(R.id.slave_info_title);
        titleRl = view.findViewById(R.id.title);
        localListRl = view.findViewById(R.id.local_list_rl);
        slaveListRl = view.findViewById(R.id.slave_list_rl);
        cooperationListRl = view.findViewById(R.id.cooperation_list_rl);
        name_tv = view.findViewById(R.id.name_tv);
        addRl =view.findViewById(R.id.add_rl);
        hard_code_tv = view.findViewById(R.id.hard_code_tv);
        hard_code_iv = view.findViewById(R.id.hard_code_iv);


        // The add_dev_tv entry is visible only when devType is exactly 1; onResume and refreshList
        // apply the same rule, so its visibility follows later devType changes.
        if(MyApplication.instance.devType!= 1){
            add_dev_tv.setVisibility(View.GONE);
        }else{
            add_dev_tv.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);

        if(MyApplication.instance.devType == 2){//从设备登陆
            titleRl.setVisibility(View.GONE);
            localListRl.setVisibility(View.GONE);
            slaveListRl.setVisibility(View.GONE);
            cooperationListRl.setVisibility(View.GONE);
            addRl.setVisibility(View.GONE);
            slaveRl.setVisibility(View.VISIBLE);
            String currentDevName = getCurrentDevName();
            // Takes at most the last 24 characters of the device name before passing them to
            // AesCrypto.encrypt, and Math.max keeps the start index from going negative. For
            // example, a 30-character name uses substring(6, 30) and a 10-character name uses
            // substring(0, 10); an empty name shows empty text and skips the encrypt call.
            hard_code_tv.setText("".equals(currentDevName)?"": AesCrypto.encrypt(currentDevName.substring(Math.max(0, currentDevName.length()-24), currentDevName.length())));
            name_tv.setText((AppUtils.getPrefString(getContext(),"account", "name")));
            // The title is replaced only when a default device exists; otherwise it keeps whatever
            // text the layout gave it.
            if (AppUtils.findDefaultDev() != null){
                slaveInfoTitle.setText(getContext().getResources().getString(R.string.my_dev_bind_info,""));
            }
            String number = AppUtils.getPrefString(getContext(),"account", "number");
            // The QR content is the device name, account name, account number and Build.MODEL
            // joined in that order and passed through AesCrypto.encrypt, drawn as a 500 by 500
            // bitmap in opaque black on opaque white.
            qrBitmap = AppUtils.createQrCode(
                    AesCrypto.encrypt( currentDevName + "" + AppUtils.getPrefString(getContext(), "account", "name")+"" + number+""+Build.MODEL),
                    500, 500, "UTF-8", "", "1",
                    0xFF000000, 0xFFFFFFFF, null, 0.3f, null);
            hard_code_iv.setImageBitmap(qrBitmap);

        }else {
            slaveRl.setVisibility(View.GONE);
            // Bind type 1 feeds the host list, 2 the watch list and 3 the cooperation list; the
            // same mapping is used by refreshList, the event handler and onActivityResult.
            localDevs = DbManager.queryDevNodesByBindType(1);
            slaveDevs = DbManager.queryDevNodesByBindType(2);
            cooperationDevs = DbManager.queryDevNodesByBindType(3);

            // All three adapters are created together here and in handleMessage, so the later null
            // checks on localDevAdapter alone stand for all three.
            localDevAdapter = new DeviceListAdapter(localDevs, getContext());
            slaveDevAdapter = new DeviceListAdapter(slaveDevs, getContext());
            cooperationDevAdapter = new DeviceListAdapter(cooperationDevs, getContext());
            host_title.setText(R.string.dev_host_title);
            // The watch and cooperation headers embed their list sizes, so they must be
            // reformatted whenever the lists are re-queried, as every refresh path does.
            String watchTitle = getResources().getString(R.string.slave_watch_info,slaveDevs.size());
            slave_title.setText(watchTitle);
            String cooTitle =getResources().getString(R.string.slave_cooperation_info,cooperationDevs.size());
            slave_cooperation_title.setText(cooTitle);

            local_dev_list.setLayoutManager(manager);
            local_dev_list.setHasFixedSize(true);
            local_dev_list.setAdapter(localDevAdapter);


            // Each RecyclerView gets its own LinearLayoutManager, because a LayoutManager already
            // attached to one RecyclerView cannot be attached to another.
            LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
            manager.setOrientation(RecyclerView.VERTICAL);
            slave_dev_list.setAdapter(slaveDevAdapter);
            slave_dev_list.setLayoutManager(manager2);
            slave_dev_list.setHasFixedSize(true);

            LinearLayoutManager manager3 = new LinearLayoutManager(getContext());
            manager.setOrientation(RecyclerView.VERTICAL);
            slave_cooperation_dev_list.setLayoutManager(manager3);
            slave_cooperation_dev_list.setHasFixedSize(true);
            slave_cooperation_dev_list.setAdapter(cooperationDevAdapter);


            localDevAdapter.notifyDataSetChanged();
            cooperationDevAdapter.notifyDataSetChanged();
            slaveDevAdapter.notifyDataSetChanged();
        }

        // These listeners are attached in both layouts, so onClick still runs its devType 2 checks
        // even though those buttons sit in hidden containers.
        add_local_dev.setOnClickListener(this);
        add_slave_dev.setOnClickListener(this);
        add_cooperation_dev.setOnClickListener(this);

        // Each list gets a different touch handler, and each handler is given this fragment
        // together with the RecyclerView it watches.
        local_dev_list.addOnItemTouchListener(new DeviceItemClickHandler(this,local_dev_list));
        slave_dev_list.addOnItemTouchListener(new DeviceListClickHandler(this, slave_dev_list));
        slave_cooperation_dev_list.addOnItemTouchListener(new FunctionItemClickHandler(this, slave_cooperation_dev_list));

        add_dev_tv.setOnClickListener(this);
        deviceCallback = new DeviceActionCallbackImpl(this);

        return view;
    }

    /**
     * Runs on the main thread through EventBus, so it can update views directly. Each known action
     * string maps to one or more bind types passed to refreshList; unknown actions do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshViewEvent(MessageEvent event){
        Log.d("DeviceFragment,Refresh:", "type:" + event.action);
        if("refresh_host_list".equals(event.action)){
            refreshList(1);
        }else if ("refresh_watch_list".equals(event.action)){
            refreshList(2);
        }else if("refresh_cooperation_list".equals(event.action)){
            refreshList(3);
        }else if("refresh".equals(event.action)){
            refreshList(1);
            refreshList(2);
            refreshList(3);
        }else if ("show_first_dialog".equals(event.action)){
            refreshList(1);
            refreshList(2);
            refreshList(3);
            if(MyApplication.instance.devType==0){//设备类型对话框
                DeviceTypeDialogs.showDeviceTypeDialog(getActivity());
            }
        }
        else if("device_change".equals(event.action)){

            if(MyApplication.instance.devType == 2){//从设备登陆
                titleRl.setVisibility(View.GONE);
                localListRl.setVisibility(View.GONE);
                slaveListRl.setVisibility(View.GONE);
                cooperationListRl.setVisibility(View.GONE);
                addRl.setVisibility(View.GONE);
                slaveRl.setVisibility(View.VISIBLE);
                String currentDevName = getCurrentDevName();
                hard_code_tv.setText("".equals(currentDevName)?"": AesCrypto.encrypt(currentDevName.substring(Math.max(0, currentDevName.length()-24), currentDevName.length())));
                name_tv.setText((AppUtils.getPrefString(getContext(),"account", "name")));
                if (AppUtils.findDefaultDev() != null){
                    slaveInfoTitle.setText(getContext().getResources().getString(R.string.my_dev_bind_info,""));
                }
                String number = AppUtils.getPrefString(getContext(),"account", "number");
                qrBitmap = AppUtils.createQrCode(
                        AesCrypto.encrypt( currentDevName + "" + AppUtils.getPrefString(getContext(), "account", "name")+"" + number+""+Build.MODEL),
                        500, 500, "UTF-8", "", "1",
                        0xFF000000, 0xFFFFFFFF, null, 0.3f, null);
                hard_code_iv.setImageBitmap(qrBitmap);
            }else {
                slaveRl.setVisibility(View.GONE);
                localDevs = DbManager.queryDevNodesByBindType(1);
                slaveDevs = DbManager.queryDevNodesByBindType(2);
                cooperationDevs = DbManager.queryDevNodesByBindType(3);

                String watchTitle = getResources().getString(R.string.slave_watch_info,slaveDevs.size());
                slave_title.setText(watchTitle);
                String cooTitle =getResources().getString(R.string.slave_cooperation_info,cooperationDevs.size());
                slave_cooperation_title.setText(cooTitle);
                // Checking localDevAdapter is enough because the three adapters are always created
                // at the same time.
                if(localDevAdapter!=null){
                    localDevAdapter.devices = localDevs;
                    slaveDevAdapter.devices = slaveDevs;
                    cooperationDevAdapter.devices = cooperationDevs;

                    localDevAdapter.notifyDataSetChanged();
                    cooperationDevAdapter.notifyDataSetChanged();
                    slaveDevAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Removing every pending message and callback stops the polling loop; onResume starts it
     * again. The type dialog is dismissed here so it is not left open while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        DeviceTypeDialogs.dismissDeviceTypeDialog();
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onResume() {
        super.onResume();

        // Repeats the full rebuild on each resume, so changes to devType or to the database made
        // while another screen was in front appear without an event.
        if(MyApplication.instance.devType == 2){//从设备登陆
            titleRl.setVisibility(View.GONE);
            localListRl.setVisibility(View.GONE);
            slaveListRl.setVisibility(View.GONE);
            cooperationListRl.setVisibility(View.GONE);
            addRl.setVisibility(View.GONE);
            slaveRl.setVisibility(View.VISIBLE);
            String currentDevName = getCurrentDevName();
            hard_code_tv.setText("".equals(currentDevName)?"": AesCrypto.encrypt(currentDevName.substring(Math.max(0, currentDevName.length()-24), currentDevName.length())));
            name_tv.setText((AppUtils.getPrefString(getContext(),"account", "name")));
            if (AppUtils.findDefaultDev() != null){
                slaveInfoTitle.setText(getContext().getResources().getString(R.string.my_dev_bind_info,""));
            }
            String number = AppUtils.getPrefString(getContext(),"account", "number");
            qrBitmap = AppUtils.createQrCode(
                    AesCrypto.encrypt( currentDevName + "" + AppUtils.getPrefString(getContext(), "account", "name")+"" + number+""+Build.MODEL),
                    500, 500, "UTF-8", "", "1",
                    0xFF000000, 0xFFFFFFFF, null, 0.3f, null);
            hard_code_iv.setImageBitmap(qrBitmap);

        }else {
            slaveRl.setVisibility(View.GONE);
            localDevs = DbManager.queryDevNodesByBindType(1);
            slaveDevs = DbManager.queryDevNodesByBindType(2);
            cooperationDevs = DbManager.queryDevNodesByBindType(3);

            String watchTitle = getResources().getString(R.string.slave_watch_info,slaveDevs.size());
            slave_title.setText(watchTitle);
            String cooTitle =getResources().getString(R.string.slave_cooperation_info,cooperationDevs.size());
            slave_cooperation_title.setText(cooTitle);
            if(localDevAdapter!=null){
                localDevAdapter.devices = localDevs;
                slaveDevAdapter.devices = slaveDevs;
                cooperationDevAdapter.devices = cooperationDevs;

                localDevAdapter.notifyDataSetChanged();
                cooperationDevAdapter.notifyDataSetChanged();
                slaveDevAdapter.notifyDataSetChanged();
            }
        }

        // The type dialog is shown only while devType is 0; any other value closes one that may
        // still be open.
        if(MyApplication.instance.devType==0){//设备类型对话框
            DeviceTypeDialogs.showDeviceTypeDialog(getContext());
        }else{
            DeviceTypeDialogs.dismissDeviceTypeDialog();
        }

        if(MyApplication.instance.devType != 1){
            add_dev_tv.setVisibility(View.GONE);
        }else{
            add_dev_tv.setVisibility(View.VISIBLE);
        }
        // Starts the polling loop 500 ms after resume; handleMessage then reposts message 1 every
        // 1000 ms until onPause clears the queue.
        handler.sendEmptyMessageDelayed(1,500);
    }

    /**
     * Handles only message 1 and reposts it after every run, whether or not a rebuild happened.
     * The rebuild runs only when needRefresh is true. Returning false lets Handler's own
     * handleMessage run as well, and for a plain Handler that method does nothing.
     */
    @Override
    public boolean handleMessage(@NonNull Message message) {
        if(message.what==1){
            //主页面刷新
            if(MyApplication.instance.needRefresh){
                if(MyApplication.instance.devType == 2){//从设备登陆
                    titleRl.setVisibility(View.GONE);
                    localListRl.setVisibility(View.GONE);
                    slaveListRl.setVisibility(View.GONE);
                    cooperationListRl.setVisibility(View.GONE);
                    addRl.setVisibility(View.GONE);
                    slaveRl.setVisibility(View.VISIBLE);
                    String currentDevName = getCurrentDevName();
                    hard_code_tv.setText("".equals(currentDevName)?"":AesCrypto.encrypt(currentDevName.substring(Math.max(0, currentDevName.length()-24), currentDevName.length())));
                    name_tv.setText((AppUtils.getPrefString(getContext(),"account", "name")));
                    if (AppUtils.findDefaultDev() != null){
                        slaveInfoTitle.setText(getContext().getResources().getString(R.string.my_dev_bind_info,""));
                    }
                    String number = AppUtils.getPrefString(getContext(),"account", "number");
                    qrBitmap = AppUtils.createQrCode(
                            AesCrypto.encrypt( currentDevName + "" + AppUtils.getPrefString(getContext(), "account", "name")+"" + number+""+Build.MODEL),
                            500, 500, "UTF-8", "", "1",
                            0xFF000000, 0xFFFFFFFF, null, 0.3f, null);
                    hard_code_iv.setImageBitmap(qrBitmap);

                }else {
                    // Unlike onResume and the device_change event, this branch also makes the
                    // title and all three list containers visible again, so switching out of
                    // devType 2 mode shows the lists.
                    slaveRl.setVisibility(View.GONE);
                    titleRl.setVisibility(View.VISIBLE);
                    localListRl.setVisibility(View.VISIBLE);
                    slaveListRl.setVisibility(View.VISIBLE);
                    cooperationListRl.setVisibility(View.VISIBLE);
                    addRl.setVisibility(View.GONE);
                    localDevs = DbManager.queryDevNodesByBindType(1);
                    slaveDevs = DbManager.queryDevNodesByBindType(2);
                    cooperationDevs = DbManager.queryDevNodesByBindType(3);
                    String watchTitle = getResources().getString(R.string.slave_watch_info,slaveDevs.size());
                    slave_title.setText(watchTitle);
                    String cooTitle =getResources().getString(R.string.slave_cooperation_info,cooperationDevs.size());
                    slave_cooperation_title.setText(cooTitle);
                    Log.d("handleMessage", "localDevListAdapter:" + localDevAdapter);
                    // Creates the adapters and layout managers only when they are missing, which
                    // happens when onCreateView ran in devType 2 mode and skipped them.
                    if(localDevAdapter==null){
                        LinearLayoutManager manager = new LinearLayoutManager(getContext());
                        manager.setOrientation(RecyclerView.VERTICAL);
                        localDevAdapter = new DeviceListAdapter(localDevs, getContext());
                        slaveDevAdapter = new DeviceListAdapter(slaveDevs, getContext());
                        cooperationDevAdapter = new DeviceListAdapter(cooperationDevs, getContext());
                        local_dev_list.setLayoutManager(manager);
                        local_dev_list.setHasFixedSize(true);
                        local_dev_list.setAdapter(localDevAdapter);

                        LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
                        manager.setOrientation(RecyclerView.VERTICAL);
                        slave_dev_list.setAdapter(slaveDevAdapter);
                        slave_dev_list.setLayoutManager(manager2);
                        slave_dev_list.setHasFixedSize(true);

                        LinearLayoutManager manager3 = new LinearLayoutManager(getContext());
                        manager.setOrientation(RecyclerView.VERTICAL);
                        slave_cooperation_dev_list.setLayoutManager(manager3);
                        slave_cooperation_dev_list.setHasFixedSize(true);
                        slave_cooperation_dev_list.setAdapter(cooperationDevAdapter);

                    }

                    // Adapters that already existed get the freshly queried lists here, so the
                    // assignments and notifications run on both paths.
                    localDevAdapter.devices = localDevs;
                    slaveDevAdapter.devices = slaveDevs;
                    cooperationDevAdapter.devices = cooperationDevs;

                    localDevAdapter.notifyDataSetChanged();
                    cooperationDevAdapter.notifyDataSetChanged();
                    slaveDevAdapter.notifyDataSetChanged();
                }
                // Clearing the flag makes later ticks skip the rebuild until other code sets
                // needRefresh again.
                MyApplication.instance.needRefresh = false;
                if(MyApplication.instance.devType==0){//设备类型对话框
                    DeviceTypeDialogs.showDeviceTypeDialog(getContext());
                }else{
                    DeviceTypeDialogs.dismissDeviceTypeDialog();
                }
            }
            // Re-arms the loop. Without this line, message 1 would fire only once per resume.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each case either starts an add flow or shows a toast; the guard checks in these cases
        // return early and never reach addDeviceMode.
        switch (v.getId()){
            // For devType 1, the type picker is opened with startActivity rather than for a
            // result, so onActivityResult does not follow this launch and the mode of 3 set here
            // only matters if a later request-code-1000 result arrives first.
            case R.id.add_dev_tv:
                if(MyApplication.instance.devType != 1){
                    startBindHostActivity();
                }else{
                    addDeviceMode = 3;
                    startActivity(new Intent(getContext(), SelectDevTypeActivity.class));
                }
                break;
            case R.id.add_local_dev:
                if(MyApplication.instance.devType == 2) {
                    ToastUtils.showToastResId(getContext(), R.string.slave_mode_cannot_enter_info);
                    return;
                }
                // A host can be added only while the host list is empty; once one exists, the tap
                // shows an error toast instead.
                if(localDevs.size()==0){
                    startBindHostActivity();
                }else{
                    Toast.makeText(getContext(), R.string.add_local_dev_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.add_slave_dev:
                // Watch devices can be added only when DeviceUtils.isNonStandardDevice returns
                // true; otherwise a toast is shown.
                if(!DeviceUtils.isNonStandardDevice()) {
                    ToastUtils.showToastResId(getContext(), R.string.slave_mode_cannot_enter_info);
                    return;
                }
                // A watch or cooperation device can be added only when both lists are empty, so at
                // most one of the two kinds can be set up. For example, with one watch and no
                // cooperation devices, the error toast appears.
                if(cooperationDevs.size()==0&&slaveDevs.size()==0){
                    addDeviceMode = 2;
                    Intent intent = new Intent(getContext(), AddDeviceInfoActivity.class);
                    intent.putExtra("MODE",2);
                    startActivityForResult(intent,1000);
                }else{
                    Toast.makeText(getContext(), R.string.add_slave_dev_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.add_cooperation_dev:
                // Uses the same guard and the same emptiness rule as the watch button; only the
                // mode passed to AddDeviceInfoActivity and stored in addDeviceMode differs.
                if(!DeviceUtils.isNonStandardDevice()) {
                    ToastUtils.showToastResId(getContext(), R.string.slave_mode_cannot_enter_info);
                    return;
                }
                if(cooperationDevs.size()==0 && slaveDevs.size()==0){
                    addDeviceMode = 3;
                    Intent intent = new Intent(getContext(), AddDeviceInfoActivity.class);
                    intent.putExtra("MODE",3);
                    startActivityForResult(intent,1000);
                }
                else{
                    Toast.makeText(getContext(), R.string.add_slave_dev_error, Toast.LENGTH_SHORT).show();
                }
        }
    }

    /**
     * Sets addDeviceMode to 1 before launching, so the result re-queries the host list; the MODE
     * extra carries the same value to the started activity.
     */
    public final void startBindHostActivity() {
        addDeviceMode = 1;
        Intent intent = new Intent(getContext(), BindHostDeviceActivity.class);
        intent.putExtra("MODE", 1);
        startActivityForResult(intent,1000);
    }

    /**
     * Uses MyApplication.instance.userName when it is non-empty. Otherwise it looks up the device
     * whose number matches the stored account number and uses its hwCode. It returns an empty
     * string when neither gives a value, and userName must not be null because length() is called
     * on it.
     */
    public final String getCurrentDevName(){
        String currentDevName = MyApplication.instance.userName.length()==0?"":MyApplication.instance.userName;
        if(currentDevName.length()==0){
            ShortcutItem dev = AppUtils.findDevByNumber(AppUtils.getPrefString(getContext(),"account", "number"));
            if(dev!=null) currentDevName = dev.hwCode;
        }
        return currentDevName;
    }

    /**
     * Any result for request code 1000 triggers the refresh, whatever the result code, including a
     * cancelled activity. The list refreshed is whichever bind type addDeviceMode held when the
     * activity was launched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode==1000){
            refreshList(addDeviceMode);
        }
    }
    /**
     * Static so that code holding only a fragment reference can open the settings screen for a
     * device; the name is passed under the devName extra.
     */
    public static void startDeviceSettings(DeviceFragment fragment, String name){
        Intent intent = new Intent(fragment.getContext(), DeviceSettingDetalsActivity.class);
        intent.putExtra("devName",name);
        fragment.startActivity(intent);
    }

    /**
     * Re-queries one bind type and updates its header and, if it exists, its adapter; any other
     * value only updates add_dev_tv. The adapter null checks matter because the adapters are
     * absent when the fragment was first built in devType 2 mode.
     */
    public final void refreshList(int bindType) {
        Log.d("devapp_log", "rerfeshList:type:" + bindType);
        if (bindType == 1) {
            localDevs = DbManager.queryDevNodesByBindType(1);
            host_title.setText(R.string.dev_host_title);
            if (localDevAdapter != null) {
                localDevAdapter.devices = localDevs;
                localDevAdapter.notifyDataSetChanged();
            }
        } else if (bindType == 2) {
            slaveDevs = DbManager.queryDevNodesByBindType(2);
            String watchTitle = getResources().getString(R.string.slave_watch_info, slaveDevs.size());
            slave_title.setText(watchTitle);
            if (slaveDevAdapter != null) {
                slaveDevAdapter.devices = slaveDevs;
                slaveDevAdapter.notifyDataSetChanged();
            }

        } else if (bindType == 3) {
            cooperationDevs = DbManager.queryDevNodesByBindType(3);
            String cooTitle = getResources().getString(R.string.slave_cooperation_info, cooperationDevs.size());
            slave_cooperation_title.setText(cooTitle);
            if (cooperationDevAdapter != null) {
                cooperationDevAdapter.devices = cooperationDevs;
                cooperationDevAdapter.notifyDataSetChanged();
            }
        }

        // This visibility check runs for every bind type value, so a devType change is also
        // reflected after a single-list refresh.
        if(MyApplication.instance.devType != 1){
            add_dev_tv.setVisibility(View.GONE);
        }else{
            add_dev_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the handler to the calling thread's looper, which is the main thread for fragment
        // lifecycle calls, so handleMessage can update views.
        handler = new Handler(Looper.myLooper(),this);
        // EventBus registration lasts from onCreate to onDestroy, so events are delivered for the
        // whole fragment lifetime, not just while it is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscription made in onCreate so EventBus stops delivering events to
        // this fragment.
        EventBus.getDefault().unregister(this);
    }

}
