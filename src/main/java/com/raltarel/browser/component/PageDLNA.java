/*
 * Lists UPnP MediaRenderer devices found through a CyberGarage ControlPoint and sends the page URL
 * to the device a user taps. The constructor builds the fixed rows (title cell, divider, header)
 * and records the child count, and every device row is inserted right after that count. loadUrl
 * stores the URL and starts discovery on the executor. For MediaRenderer devices, the
 * device-change callbacks post to the handler, which updates the devices list and the device rows
 * together. A tap selects one row, finds its device by the UDN kept in the row's data, and runs
 * playOnDevice on the executor; onDestroy stops the control point.
 */
package com.raltarel.browser.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.browser.nav.BasePage;
import app.model.template.ViewAttrs;
import app.model.template.ViewItem;
import app.model.template.ViewType;
import app.cell.helper.CardItem;
import app.cell.helper.CellHelper;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.UPnPStatus;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import java.util.ArrayList;

public class PageDLNA extends BasePage {

    /**
     * Tracked renderers; changed only inside runnables posted to the handler, and read by
     * findDeviceById.
     */
    public ArrayList<Device> devices = new ArrayList<Device>();
    public ControlPoint controlPoint = new ControlPoint();
    /**
     * Number of children present once the constructor's fixed rows are added; device rows are
     * counted and inserted relative to it.
     */
    public int baseChildCount;

    public CardItem airplayView;
    /**
     * The currently selected device row, unselected when another row is tapped.
     */
    public View selectedView;

    public PageDLNA(Context context, ViewItem attrs) {
        super(context, attrs);

        setBackgroundColor(0xCC000000);
        // A null attrs is replaced so the layout extras can still be applied.
        if (attrs == null) {
            attrs = new ViewItem();
        }
        attrs.putNestedExtra(null, "width", -1);
        attrs.putNestedExtra(null, "height", -2);
        attrs.putNestedExtra(null, "margin", 30);
        attrs.putNestedExtra(null, "radius", 10);
        ViewAttrs.applyLinearLayout(this, attrs);
        setOrientation(LinearLayout.VERTICAL);

        ViewItem initViewItem = new ViewItem(ViewType.CellNine.getCode());
        initViewItem.putNestedExtra(null, "width", -1);
        initViewItem.putNestedExtra(null, "height", 80);
        initViewItem.putNestedExtra(null, "gravity", "center");
        initViewItem.putNestedExtra(null, "background-color", "#cc666666");
        initViewItem.putNestedExtra("cover", "width", 24);
        initViewItem.putNestedExtra("cover", "height", 24);
        initViewItem.putNestedExtra("cover", "tint", "#ffffff");
        initViewItem.putNestedExtra("title", "margin-top", 8);
        initViewItem.putNestedExtra("title", "textColor", "#ffffff");
        initViewItem.putNestedExtra("title", "textSize", 16);
        initViewItem.putNestedExtra("title", "textStyle", "bold");

        airplayView = CellHelper.createCell(getContext(), initViewItem);
        addView((View)airplayView);

        Panel panel = new Panel();
        panel.title = PageController.localize("@airplay");
        panel.cover = "@icon/f7_antenna_radiowaves_left_right";
        airplayView.bind(panel, 0, null);

        ViewItem dividerItem = new ViewItem(ViewType.View.getCode());
        dividerItem.putNestedExtra(null, "width", -1);
        dividerItem.putNestedExtra(null, "height", 1);
        dividerItem.putNestedExtra(null, "background-color", 0xffeeeeee);
        addView((View)CellHelper.createCell(getContext(), dividerItem));

        ViewItem headerItem = new ViewItem(ViewType.File.getCode());
        headerItem.putNestedExtra(null, "width", -1);
        headerItem.putNestedExtra(null, "height", 70);
        headerItem.putNestedExtra(null, "gravity", "bottom");
        headerItem.putNestedExtra("title", "textColor", 0x7fdddddd);
        headerItem.putNestedExtra("title", "textStyle", "bold");
        headerItem.putNestedExtra("title", "textSize", 14);
        headerItem.putNestedExtra("title", "margin-bottom", 10);
        CardItem cell = CellHelper.createCell(getContext(), headerItem);
        addView((View)cell);

        panel = new Panel();
        panel.title = PageController.localize("@airplay_device");
        cell.bind(panel, 0 , null);

        // Recorded last, after all fixed rows are added, so it marks where device rows begin.
        baseChildCount = getChildCount();
    }

    @Override
    public void loadUrl(String url) {
        this.url = url;

        // The handler is set up before discovery starts because the device callbacks post to it.
        initHandler();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                ControlPoint controlPoint = PageDLNA.this.controlPoint;
                // start and search run on the executor, keeping network discovery off the calling
                // thread.
                controlPoint.start();
                controlPoint.search();

                controlPoint.addNotifyListener(new NotifyListener() {

                    @Override
                    public void deviceNotifyReceived(SSDPPacket event) {
                        String msg = "Got Notification from device, remoteAddress is" + event.getRemoteAddress();
                    }
                });
                controlPoint.addSearchResponseListener(new SearchResponseListener() {

                    @Override
                    public void deviceSearchResponseReceived(SSDPPacket event) {
                        String msg = "A new device was searched, remoteAddress is" + event.getRemoteAddress();
                    }
                });
                controlPoint.addDeviceChangeListener(new DeviceChangeListener() {

                    @Override
                    public void deviceRemoved(final Device device) {
                        String msg = "Device was removed, device name: " + device.getFriendlyName();
                        // Only devices whose type equals the MediaRenderer:1 type are tracked; all
                        // other device types are ignored.
                        if ("urn:schemas-upnp-org:device:MediaRenderer:1"
                                .equals(device.getDeviceType())) {
                            // Posting to the handler keeps list and view changes on the handler's
                            // thread, the same one that adds devices, so the two stay in step.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // The list entry is removed by object, and the view is found
                                    // through the device's UDN.
                                    devices.remove(device);
                                    removeDeviceView(device);
                                }
                            });
                        }
                    }

                    @Override
                    public void deviceAdded(final Device device) {
                        String msg = "Device was added, device name: " + device.getFriendlyName();
                        if ("urn:schemas-upnp-org:device:MediaRenderer:1"
                                .equals(device.getDeviceType())) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // The device joins the list before its row is added, so a tap
                                    // on the new row can find it.
                                    devices.add(device);
                                    addDeviceView(device);
                                }
                            });
                        }
                    }
                });
            }

        });
    }

    @Override
    public void onDestroy() {
        // Stopping the control point ends discovery before the page's own teardown runs.
        ControlPoint controlPoint = this.controlPoint;
        if (controlPoint != null) {
            controlPoint.stop();
        }
        super.onDestroy();
    }

    /**
     * Uses the device's AVTransport service: SetAVTransportURI sets instance 0's transport URI to
     * url, then Play is sent for the same instance. A device without that service or action is
     * skipped silently, and no result reaches the caller on success or failure.
     */
    public final void playOnDevice(Device device, String url) {
        String deviceName = "device:" + device.getFriendlyName();
        String urlMsg = "url:" + url;
        Service avTransService = device
                .getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (avTransService == null) {
            return;
        }
        Action setUrlAction = avTransService
                .getAction("SetAVTransportURI");
        if (setUrlAction == null) {
            return;
        }
        setUrlAction.setArgumentValue("InstanceID", "0");
        setUrlAction.setArgumentValue("CurrentURI", url);
        // Play is sent only when posting the URI action succeeds. Otherwise the status is taken from
        // that action and its description read.
        if (setUrlAction.postControlAction()) {
            Action playAction = avTransService.getAction("Play");
            playAction.setArgumentValue("InstanceID", "0");
            if (playAction.postControlAction()) {
                return;
            }
            UPnPStatus rspPlay = playAction.getControlStatus();
            rspPlay.getDescription();
        } else {
            UPnPStatus rspUrl = setUrlAction.getControlStatus();
            rspUrl.getDescription();
        }
    }

    public final void addDeviceView(Device device) {
        // Counts the device rows already shown. With three fixed rows and no devices this is 0, so
        // the first device row gets no divider; with one device there are 4 children and 4 - 3 =
        // 1.
        int index = getChildCount() - baseChildCount;
        ViewItem initViewItem = new ViewItem(ViewType.File.getCode());
        initViewItem.putNestedExtra(null, "width", -1);
        initViewItem.putNestedExtra(null, "height", 50);
        initViewItem.putNestedExtra(null, "selector", true);
        initViewItem.putNestedExtra(null, "selected", 0xffffffff);
        initViewItem.putNestedExtra(null, "normal", 0xffffffff);
        initViewItem.putNestedExtra("cover", "width", 24);
        initViewItem.putNestedExtra("cover", "height", 24);
        initViewItem.putNestedExtra("cover", "margin-left", 10);
        initViewItem.putNestedExtra("cover", "tint", 0xffffffff);
        initViewItem.putNestedExtra("title", "textColor", 0xffffffff);
        initViewItem.putNestedExtra("mark", "tint", 0xffffffff);
        initViewItem.putNestedExtra("mark", "width", 24);
        initViewItem.putNestedExtra("mark", "height", 24);
        initViewItem.putNestedExtra("mark", "src", "@icon/f7_checkmark");
        initViewItem.putNestedExtra("mark", "margin-right", 10);
        if (index == 0) {
            initViewItem.putNestedExtra(null, "divider", false);
        }
        CardItem cell = CellHelper.createCell(getContext(), initViewItem);
        ((View)cell).setOnClickListener(deviceClickListener);

        Panel panel = new Panel();
        panel.title = device.getFriendlyName();
        // The row's id holds the device UDN, linking the view back to its device for
        // findDeviceView and the click handler.
        panel.o_id = device.getUDN();
        panel.cover = "@icon/f7_tv_music_note";
        // Each new row is inserted at baseChildCount, directly under the header, so the newest
        // device is listed first.
        addView((View)cell, baseChildCount);
        // The position passed to bind is the total child count after insertion, not the row's
        // index among devices.
        cell.bind(panel, getChildCount(), null);
    }

    /**
     * Linear search by UDN. Returns null when no tracked device matches, for example after
     * it has been removed.
     */
    public final Device findDeviceById(String udn) {
        for (Device device : devices) {
            if (device.getUDN().equals(udn)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Scans every child, fixed rows included; a row matches only if its data carries an id equal
     * to the device's UDN. Returns null when no row matches.
     */
    public final View findDeviceView(Device device) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof CardItem) {
                FeedItem data = ((CardItem)child).getData();
                if (data != null) {
                    String id = data.o_id;
                    if (id != null && id.equals(device.getUDN())) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removing a device that has no row does nothing.
     */
    public final void removeDeviceView(Device device) {
        View deviceView = findDeviceView(device);
        if (deviceView != null) {
            removeView(deviceView);
        }
    }

    /**
     * Single selection: the previously selected row is unselected before the tapped one is marked.
     */
    public View.OnClickListener deviceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view instanceof CardItem) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                view.setSelected(true);
                selectedView = view;
                FeedItem item = ((CardItem)view).getData();
                // The device may have been removed by now; the selection still moves, but nothing
                // is played.
                final Device device = findDeviceById(item.o_id);
                if (device != null) {
                    // The URL is read at tap time, so playback uses the URL from the latest
                    // loadUrl call.
                    final String url = PageDLNA.this.url;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Playback runs on the executor because the UPnP control actions are
                            // network requests.
                            playOnDevice(device, url);
                        }
                    });
                }
            }
        }
    };
}
