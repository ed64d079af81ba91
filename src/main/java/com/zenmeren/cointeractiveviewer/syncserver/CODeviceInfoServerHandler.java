/*
 * Answers a sync request with a fixed XML document: a result element with code SUCCESS that wraps
 * one deviceInfo element describing this device and app; nothing in the request is read.
 */
package com.zenmeren.cointeractiveviewer.syncserver;

import android.os.Build;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplication;
import com.zenmeren.commons.xml.SimpleXMLSerializer;

import fi.iki.elonen.NanoHTTPD;

import java.io.StringWriter;

public class CODeviceInfoServerHandler extends COInteractiveBaseSyncServiceRequestHandler {

    public static final String NODE_DEVICE_INFO = "deviceInfo";
    public static final String ATTR_DEVICE_MODEL = "model";
    public static final String ATTR_DEVICE_LOCALIZED_MODEL = "localizedModel";
    public static final String ATTR_DEVICE_SYSTEM_VERSION = "systemVersion";
    public static final String ATTR_DEVICE_SYSTEM_NAME = "systemName";
    public static final String ATTR_DEVICE_NAME = "name";
    public static final String ATTR_PLATFORM = "platform";
    public static final String ATTR_DEVICE_ID = "deviceId";

    @Override
    public NanoHTTPD.Response handleRequest(NanoHTTPD.IHTTPSession session) {
        StringWriter sw = new StringWriter();

        SimpleXMLSerializer serializer = new SimpleXMLSerializer(sw);

        serializer.startDocument("UTF-8");
        serializer.startNode("result");
        serializer.addAttribute("code", "SUCCESS");

        serializer.startNode(NODE_DEVICE_INFO);
        serializer.addAttribute(ATTR_DEVICE_MODEL, Build.MODEL);
        // The name attribute repeats the hardware model.
        serializer.addAttribute(ATTR_DEVICE_NAME, Build.MODEL);
        // systemVersion carries the application's version, not the operating system release.
        serializer.addAttribute(ATTR_DEVICE_SYSTEM_VERSION, COInteractiveViewerApplication.getInstance().getApplicationVersion());
        serializer.addAttribute(ATTR_PLATFORM, "android");
        // deviceId is the Android id value supplied by the application object.
        serializer.addAttribute(ATTR_DEVICE_ID, COInteractiveViewerApplication.getInstance().getAndroidId());

        // The first close ends deviceInfo and the second ends result; the order must mirror the
        // two startNode calls.
        serializer.closeNode();

        serializer.closeNode();

        serializer.endDocument();

        NanoHTTPD.Response res = new NanoHTTPD.Response(sw.toString());
        res.setMimeType("application/xml");
        res.addHeader("Content-type", "application/xml");

        return res;
    }
}
