/*
 * Lets the user pick a teaching location from a two-level expandable list and hands the choice
 * back to the caller as an activity result. The options come from the shared ScheduleCourseModel
 * when already loaded; otherwise a ScheduleCourseOptionsRequest is sent and a successful reply is
 * stored back into the model. setData flattens the default, often-used and remaining locations
 * into newLocations with header rows between them. updateView then wraps that list in an
 * AddressOptionExpandableListAdapter, which needs listView as set by initView. Tapping a group
 * whose id is nonzero, or any child, finishes the screen with result code 100.
 */
package com.ixlatra.o2o.teacher.schedulecourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.ixlatra.o2o.common.O2OJsonResponse;
import com.ixlatra.o2o.common.view.ActionBarActivityUMengAnalytics;
import com.ixlatra.o2o.common.view.O2OActionBar;
import com.ixlatra.o2o_teacher.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择地址界面
 *
 */
public class AddressOptionActivity extends ActionBarActivityUMengAnalytics {

    /**
     * Set once in initView; updateView and both click listeners read its adapter.
     */
    private ExpandableListView listView;

    /**
     * Options reply this screen draws from, either taken from ScheduleCourseModel or assigned when
     * the request succeeds.
     */
    private ScheduleCourseOptionsBean bean;
    /**
     * Flattened group list given to the adapter: real locations mixed with header rows that only
     * carry a name.
     */
    private List<ScheduleCourseOptionsBean.Data.Location> newLocations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_option);

        O2OActionBar actionBar = new O2OActionBar(this);
        actionBar.setTitle(R.string.title_activity_address_option);

        // Data is loaded before the views exist; when the cache is empty, newLocations stays null
        // until the request answers.
        initData();

        initView();

        // Shows the list right away for cached options; on the request path this call returns
        // early, and the response callback calls it again.
        updateView();
    }

    private void initData() {
        bean = ScheduleCourseModel.getInstance().getOptionsBean();

        // A cached bean with data skips the network round trip entirely.
        if (bean != null && bean.getData() != null) {

            setData();

        } else {

            getData();
        }
    }

    /**
     * Builds newLocations in display order. Example: a default location A and two often-used ones
     * give "[默认]A", the 常用地址 header, "p1\t\tn1", "p2\t\tn2", the 更多地址 header, then every available
     * location.
     */
    private void setData() {

        newLocations = new ArrayList<>();

        List<ScheduleCourseOptionsBean.Data.Location> locations = bean.getData().getAvailableTeachingLocations();

        //默认教学地点
        ScheduleCourseOptionsBean.Data.Location defLoc = new ScheduleCourseOptionsBean().new Data().new Location();
        ScheduleCourseOptionsBean.Data.DefaultLocation defaultLocation = bean.getData().getDefaultTeachingLocation();
        if (defaultLocation != null) {
            defLoc.setId(defaultLocation.getId());
            // The prefix marks the default entry; its id is copied so tapping it can be returned
            // as a normal selection.
            defLoc.setName("[默认]" + defaultLocation.getName());
            newLocations.add(defLoc);
        }

        //常用教学地点
        List<ScheduleCourseOptionsBean.Data.OftenUsedLocation> oftenUsedLocations = bean.getData().getOftenUsedTeachingLocations();
        if (oftenUsedLocations != null && !oftenUsedLocations.isEmpty()) {

            ScheduleCourseOptionsBean.Data.Location oftenUsedText = new ScheduleCourseOptionsBean().new Data().new Location();
            // This label must match the literal the adapter compares in getGroupType, or the
            // header is drawn as an ordinary address row.
            oftenUsedText.setName("常用地址");
            newLocations.add(oftenUsedText);

            for (ScheduleCourseOptionsBean.Data.OftenUsedLocation usedLocation : oftenUsedLocations) {

                ScheduleCourseOptionsBean.Data.Location usedLoc = new ScheduleCourseOptionsBean().new Data().new Location();
                usedLoc.setId(usedLocation.getId());
                // Often-used rows show the parent name and the name separated by two tabs, and
                // keep the original id for the result.
                usedLoc.setName(usedLocation.getParentName() + "\t\t" + usedLocation.getName());
                newLocations.add(usedLoc);
            }
        }

        //更多教学地点
        ScheduleCourseOptionsBean.Data.Location moreText = new ScheduleCourseOptionsBean().new Data().new Location();
        // Same rule as the other header: the text must equal the adapter's literal for the title
        // layout to be used.
        moreText.setName("更多地址");
        newLocations.add(moreText);

        // The available locations go last, unchanged, and are the groups that may carry children.
        newLocations.addAll(locations);

    }

    private void getData() {
        ScheduleCourseOptionsRequest request = new ScheduleCourseOptionsRequest();
        request.request(new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Replies that arrive after the screen started finishing are dropped, so no toast
                // or view update hits a closing activity.
                if (isFinishing()) {
                    return;
                }

                if (response != null) {

                    // fastjson maps the raw JSON text onto the bean; a null result ends handling
                    // silently.
                    ScheduleCourseOptionsBean optionsBean = JSON.parseObject(response.toString(), ScheduleCourseOptionsBean.class);
                    if (optionsBean == null) {
                        return;
                    }

                    if (optionsBean.getStatus() == O2OJsonResponse.RESPONSE_SUCCESS_STATUS) {
                        // Only a success status is cached, so a later visit reuses it while a
                        // failed reply is never stored.
                        ScheduleCourseModel.getInstance().setOptionsBean(optionsBean);
                        bean = optionsBean;

                        setData();

                        updateView();

                    } else {
                        // Non-success replies show the server's message and leave the list as it
                        // was.
                        Toast.makeText(AddressOptionActivity.this, optionsBean.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(AddressOptionActivity.this, R.string.message_network_exception, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initView() {
        listView = (ExpandableListView) this.findViewById(R.id.list_id);
        // Null removes the default expand/collapse arrow from group rows.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                AddressOptionExpandableListAdapter adapter = (AddressOptionExpandableListAdapter) listView.getExpandableListAdapter();
                ScheduleCourseOptionsBean.Data.Location location = (ScheduleCourseOptionsBean.Data.Location) adapter.getGroup(groupPosition);
                // Header rows are built without an id, so they fall through here; returning false
                // below lets the list expand or collapse the group as usual.
                if (location != null && location.getId() != 0) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    // The key is the class's simple name, so the receiver must read the extra
                    // under the same name.
                    bundle.putSerializable(ScheduleCourseOptionsBean.Data.Location.class.getSimpleName(), location);
                    data.putExtras(bundle);
                    setResult(100, data);
                    finish();
                }

                return false;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                AddressOptionExpandableListAdapter adapter = (AddressOptionExpandableListAdapter) listView.getExpandableListAdapter();
                // Marks the tapped child so its check icon would show, just before the screen
                // closes.
                adapter.setChildSelect(groupPosition, childPosition);

                Intent data = new Intent();
                Bundle bundle = new Bundle();
                ScheduleCourseOptionsBean.Data.Location.Children children = (ScheduleCourseOptionsBean.Data.Location.Children) adapter.getChild(groupPosition, childPosition);
                // Child picks are returned under the Children class's simple name, distinct from
                // the key a group pick uses.
                bundle.putSerializable(ScheduleCourseOptionsBean.Data.Location.Children.class.getSimpleName(), children);
                data.putExtras(bundle);
                setResult(100, data);
                finish();
                return false;
            }
        });
    }

    private void updateView() {

        // Nothing to show yet, so no adapter is attached and the list stays blank.
        if (newLocations == null || newLocations.size() == 0) {
            return;
        }

        AddressOptionExpandableListAdapter adapter = new AddressOptionExpandableListAdapter(newLocations);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added keeps the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
