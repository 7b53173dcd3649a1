/*
 * Turns USB attach, detach and permission-result broadcasts into calls on a single listener set
 * through setListener. Each branch reads the device from the intent's EXTRA_DEVICE extra, and no
 * event is delivered while no listener is set.
 */
package com.raltarel.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * USB广播监听器
 */
public class USBBroadCastReceiver extends BroadcastReceiver {

	public interface UsbEventListener {
		/** USB设备插入 */
		void onDeviceAttached(UsbDevice device);

		/** USB设备拔出 */
		void onDeviceDetached(UsbDevice device);

		/** USB权限授予成功 */
		void onPermissionGranted(UsbDevice device);

		/** USB权限授予失败 */
		void onPermissionDenied(UsbDevice device);
	}

	public UsbEventListener listener;

	public void setListener(UsbEventListener usbListener) {
		this.listener = usbListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Actions other than the three cases below are ignored.
		switch (action) {
			case UsbManager.ACTION_USB_DEVICE_ATTACHED: {
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// usb设备插入广播
				if (usbDevice != null && listener != null) {
					// The attach and detach paths both skip the callback when the device extra is
					// missing.
					listener.onDeviceAttached(usbDevice);
				}
			}
			break;
			case UsbManager.ACTION_USB_DEVICE_DETACHED: {
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// usb设备拔出广播
				if (usbDevice != null && listener != null) {
					listener.onDeviceDetached(usbDevice);
				}
			}
			break;
			// Only broadcasts carrying this exact action string are treated as permission results.
			case "com.android.example.USB_PERMISSION": {
				UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// A missing granted flag counts as a denial. Unlike the other paths, the denied
				// path calls the listener even when the device extra is missing, so
				// onPermissionDenied can receive null.
				boolean isGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
				if (isGranted) {
					if (usbDevice != null && listener != null) {
						listener.onPermissionGranted(usbDevice);
					}
				} else {
					if (listener != null) {
						listener.onPermissionDenied(usbDevice);
					}
				}
			}
			break;
		}
	}
}
