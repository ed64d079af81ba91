/*
 * Sums the byte sizes of a list of download items as a Callable task. Each item's size comes from
 * the first available source: its preset size, then the Content-Length header of a HEAD request,
 * then the content length from an opened HttpURLConnection. An item that throws is logged and adds
 * nothing.
 */
package com.zenmeren.commons.downloader;

import com.zenmeren.commons.utils.HttpClientBuilderManager;
import com.zenmeren.commons.utils.HttpUtils;
import com.zenmeren.commons.utils.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

public class FileDownloadSizeCallable implements Callable<Long> {

    private ArrayList<FileDownloadItem> fileDownloadItems;

    public FileDownloadSizeCallable(ArrayList<FileDownloadItem> fileDownloadItems) {
        this.fileDownloadItems = fileDownloadItems;
    }

    @Override
    public Long call() throws Exception {
        // One client is built per call and reused for every HEAD request in the loop.
        HttpClient client = HttpClientBuilderManager.buildHttpClient();
        long totalLength = 0;
        for(FileDownloadItem item: fileDownloadItems) {
            try {
                if(item.getSize() != null) {
                    totalLength += item.getSize();
                    continue;
                }
                // Null only when the response lacks the header; a header of "2048" adds 2048,
                // while a non-numeric value throws and is caught below.
                Long contentLength = getContentLengthWithHeader(client, item);
                if(contentLength != null) {
                    totalLength += contentLength;
                    continue;
                }
                // Reached only when the HEAD request succeeded but carried no Content-Length
                // header.
                contentLength = getContentLengthWithConnection(item);
                if(contentLength != null) {
                    totalLength += contentLength;
                }
            } catch(Exception e) {
                // The catch sits inside the loop, so one failing item does not stop the summing of
                // the rest.
                LogUtils.e(e);
            }
        }
        return totalLength;
    }

    private Long getContentLengthWithHeader(HttpClient client, FileDownloadItem item) throws Exception {
        HttpHead head = HttpUtils.createDefaultHead(item.getRemotePath());
        HttpResponse response = client.execute(head);
        Header contentLengthHeader = response.getFirstHeader("Content-Length");
        return contentLengthHeader == null ? null : Long.parseLong(contentLengthHeader.getValue());
    }

    private Long getContentLengthWithConnection(FileDownloadItem item) throws Exception {
        Long contentLength = null;

        URL url = new URL(item.getRemotePath());
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            HttpUtils.fillConnectionHeaders(urlConnection);
            urlConnection.connect();
            // The int length from the connection is widened to long before boxing.
            contentLength = (long) urlConnection.getContentLength();
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return contentLength;
    }

}
