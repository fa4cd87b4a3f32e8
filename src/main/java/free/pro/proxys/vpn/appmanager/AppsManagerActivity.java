/*
 * Shows installed apps in a multiple-choice list, next to a radio group for all apps or selected
 * apps. initViews loads the apps, fills the list in the same order as the apps field, and restores
 * the saved checks and the saved radio choice. The Done handler reads the checks back by position.
 * The list rows and the apps field must stay index-aligned, because both restoring and saving map
 * row i to apps.get(i).
 */
package free.pro.proxys.vpn.appmanager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.utils.Utils;
import com.free.base.BaseActivity;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.appmanager.model.AppItem;
import free.pro.proxys.vpn.appmanager.sort.AppFilter;
import free.pro.proxys.vpn.appmanager.sort.AppSorter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user send all apps through the VPN or pick some. Done stores the choice under
 * key_if_allowed_all_apps and key_allowed_apps and returns RESULT_OK; back leaves it unchanged.
 */
public class AppsManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supplies the row order for the ListView. loadApps fills it once, and it is not reordered
     * after the adapter is set.
     */
    private final List<AppItem> apps = new ArrayList<>();
    private RadioGroup appsChoice;
    private ListView appsList;

    public AppsManagerActivity() {
        super(R.layout.activity_apps_manager);
    }

    @Override
    protected void initViews() {
        loadApps();
        List<String> labels = new ArrayList<>();
        for (AppItem app : apps) {
            labels.add(app.getLabel());
        }
        appsList = findViewById(R.id.apps_list);
        appsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        appsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        // A null parse result skips the loop and leaves every row unchecked. A saved package that
        // is no longer installed simply matches no row.
        List<String> picked = JSON.parseArray(Utils.getSpUtils().getString("key_allowed_apps"), String.class);
        for (int i = 0; picked != null && i < apps.size(); i++) {
            appsList.setItemChecked(i, picked.contains(apps.get(i).getPackageName()));
        }

        appsChoice = findViewById(R.id.apps_choice);
        appsChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the selected-apps button enables the list. In all-apps mode the checks stay
                // in place but cannot be changed.
                appsList.setEnabled(checkedId == R.id.apps_selected);
            }
        });
        // The listener is registered before this call, and nothing is checked yet, so check fires
        // it. The list's enabled state therefore matches the stored mode from the start.
        appsChoice.check(Utils.getSpUtils().getBoolean("key_if_allowed_all_apps", true) ? R.id.apps_all : R.id.apps_selected);
        findViewById(R.id.apps_done).setOnClickListener(this);
    }

    /**
     * The launchable apps other than this one, P2P clients left out, priority apps first.
     */
    private void loadApps() {
        PackageManager pm = getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Apps without a launch intent are skipped, and so is this app itself.
            if (pm.getLaunchIntentForPackage(info.packageName) != null && !info.packageName.equals(getPackageName())) {
                AppItem app = new AppItem();
                app.setAppInfo(info);
                app.setPackageName(info.packageName);
                app.setLabel(String.valueOf(info.loadLabel(pm)));
                apps.add(app);
            }
        }
        // Filtering and sorting finish before initViews builds the labels, so the rows follow the
        // filtered, sorted order.
        AppFilter.removeExcluded(apps);
        AppSorter.sortByPriority(this, apps);
    }

    @Override
    public void onClick(View v) {
        // Checked rows are collected even when all apps is chosen, so switching back later
        // restores the same selection.
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            if (appsList.isItemChecked(i)) {
                picked.add(apps.get(i).getPackageName());
            }
        }
        // Both keys are written together, and createVpnProfile reads them when the next profile is
        // built.
        Utils.getSpUtils().put("key_if_allowed_all_apps", appsChoice.getCheckedRadioButtonId() == R.id.apps_all);
        Utils.getSpUtils().put("key_allowed_apps", JSON.toJSONString(picked));
        setResult(RESULT_OK);
        finish();
    }
}
