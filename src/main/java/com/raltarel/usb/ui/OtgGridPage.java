/*
 * Lists the files on a USB device in a grid, using AsyncFragment's loadData and updateUI hooks for
 * each load. On the first load, with no device chosen, it lists the first USB volume and remembers
 * that device; later loads reuse it, and a tap on a ready grid item switches to that device and
 * reloads. The USB manager is created in onCreate and released in onDestroy.
 */
package com.raltarel.usb.ui;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.common.PerfTimer;
import app.netcache.asset.ToastUtil;

import com.raltarel.core.ui.AsyncFragment;
import com.raltarel.usb.USBBroadCastReceiver;

import sdk.app.usb.UsbDeviceManager;
import sdk.app.usb.ui.grid.FileGridAdapter;
import sdk.app.usb.ui.grid.FileGridItemView;
import sdk.storage.fs.volume.UsbVolume;
import sdk.storage.fs.volume.file.UsbDeviceInfo;

import java.util.ArrayList;

public class OtgGridPage extends AsyncFragment {
	public UsbDeviceManager usbManager;
	/**
	 * Null until the first successful load or a tap; once set, loadData lists this device instead
	 * of looking up volumes.
	 */
	public UsbDeviceInfo selectedDevice;

	public FileGridAdapter gridAdapter;

	/**
	 * Only taps on a FileGridItemView switch devices, and the tapped item is used only if it
	 * reports ready.
	 */
	public View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String message = "v:" + v;
			if (v instanceof FileGridItemView) {
				selectDeviceFrom(((FileGridItemView) v).getItem());
			}
		}
	};

	public USBBroadCastReceiver.UsbEventListener usbEventListener = new USBBroadCastReceiver.UsbEventListener() {

		@Override
		public void onPermissionDenied(UsbDevice device) {

		}

		@Override
		public void onPermissionGranted(UsbDevice device) {

		}

		@Override
		public void onDeviceDetached(UsbDevice device) {
		}

		@Override
		public void onDeviceAttached(UsbDevice device) {
		}
	};

	@Override
	public Object loadData(Context context, int pn) {
		new PerfTimer("getData").stop();

		ArrayList dataList;
		// For example, with two volumes and nothing selected, only the first volume is listed, and
		// the device from getVolumeDevice is kept for later loads; with no volumes, null is
		// returned and updateUI shows the empty state.
		if (selectedDevice == null) {
			UsbVolume[] vole = usbManager.listVolumes();
			if (vole.length > 0) {
				dataList = usbManager.listFiles(vole[0]);
				selectedDevice = usbManager.getVolumeDevice();
			} else {
				dataList = null;
			}
		} else {
			dataList = usbManager.listFiles(selectedDevice);
		}
		if (dataList == null) {
			return null;
		}
		String message = "list size:" + dataList.size();

		return dataList;
	}

	/**
	 * Devices that are not ready are ignored, so tapping one leaves the current listing and
	 * selection unchanged.
	 */
	public final void selectDeviceFrom(UsbDeviceInfo device) {
		if (device.isReady()) {
			selectedDevice = device;
			startLoading();
		}
	}

	@Override
	public void updateUI(Object object, int pn) {
		// The loading flag is cleared whether or not data came back, and a null or empty list
		// switches the grid to its empty state.
		gridAdapter.setLoading(false);

		ArrayList dataList = (ArrayList) object;
		if ((dataList == null || dataList.size() == 0)) {
			gridAdapter.setEmpty(true);
			return;
		}

		gridAdapter.setEmpty(false);
		ToastUtil.show(context, "size:" + dataList.size());
		gridAdapter.setItems(dataList);
	}

	@Override
	public void startLoading() {
		// Marks the grid as loading before the base class starts the load; updateUI clears the
		// flag.
		gridAdapter.setLoading(true);
		super.startLoading();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		usbManager = new UsbDeviceManager(context, usbEventListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// gridAdapter is used without a null check by startLoading and updateUI, so it must exist
		// before either runs.
		gridAdapter = new FileGridAdapter(context, itemClickListener);
		return wrapView(wrapWithBars(gridAdapter));
	}

	@Override
	public void onDestroy() {
		// usbManager is created in onCreate, so it is set by the time it is released here, before
		// the base class's teardown.
		usbManager.release();

		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitle2("文件管理");
	}
}
