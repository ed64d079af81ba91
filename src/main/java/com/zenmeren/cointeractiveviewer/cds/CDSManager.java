/*
 * Runs the CDS web-service calls on new background threads and reports each outcome through
 * listener callbacks made from that worker thread. Credentials are kept per library id in the
 * application-wide cache. The public entry points check that cache and show the login dialog when
 * a username or password is missing. Credentials are stored only after a call succeeds. The
 * availability check reuses its last accepted result for four minutes. Library info is written to
 * a temporary file, parsed, and moved over the real library XML only when it is not an error
 * document.
 */
package com.zenmeren.cointeractiveviewer.cds;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.zenmeren.cointeractiveviewer.COInteractiveViewerApplicationCache;
import com.zenmeren.cointeractiveviewer.R;
import com.zenmeren.cointeractiveviewer.cds.webservice.resolveapplication.CDSResolveApplicationResult;
import com.zenmeren.cointeractiveviewer.cds.webservice.resolveapplication.CDSResolveApplicationService;
import com.zenmeren.cointeractiveviewer.cds.webservice.resolveapplication.ICDSResolveApplicationListener;
import com.zenmeren.cointeractiveviewer.cds.webservice.retrievelibraryinfo.CDSRetrieveLibraryInfoService;
import com.zenmeren.cointeractiveviewer.cds.webservice.retrievelibraryinfo.ICDSRetrieveLibraryInfoListener;
import com.zenmeren.cointeractiveviewer.cds.webservice.retrievelibraryinfo.RetrieveLibraryInfoResult;
import com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications.CDSValidApplicationPublicationsResult;
import com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications.CDSValidApplicationPublicationsService;
import com.zenmeren.cointeractiveviewer.cds.webservice.validapplicationpublications.ICDSValidApplicationPublicationsListener;
import com.zenmeren.cointeractiveviewer.login.ILoginManagerListener;
import com.zenmeren.cointeractiveviewer.login.LoginManager;
import com.zenmeren.cointeractiveviewer.model.library.LibraryLoadInfo;
import com.zenmeren.cointeractiveviewer.utils.MD5Utils;
import com.zenmeren.cointeractiveviewer.webservice.checkavailability.COICheckAvailabilityResult;
import com.zenmeren.cointeractiveviewer.webservice.checkavailability.COICheckAvailabilityResultStatusType;
import com.zenmeren.cointeractiveviewer.webservice.checkavailability.COICheckAvailabilityService;
import com.zenmeren.cointeractiveviewer.webservice.checkavailability.ICOICheckAvailabilityListener;
import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.FileUtils;
import com.zenmeren.commons.utils.HttpUtils;
import com.zenmeren.commons.utils.IOUtils;
import com.zenmeren.commons.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CDSManager {

    private Context context;

    /**
     * Time and publication limit of the last accepted availability result, read by the throttle in
     * checkAppAvailability. Setting lastCheck to null forces the next call to query the service
     * again.
     */
    private Date lastCheck;
    private Integer lastCheckLimitPublications;
    private LoginManager loginManager;

    /**
     * 1000 * 60 * 4 = 240000 ms, the window in which a previous availability result is reused.
     */
    private static final int CHECK_DIFF_TIME_MILISECONDS = 1000 * 60 * 4;

    public CDSManager(Context context) {
        this.context = context;
        this.loginManager = new LoginManager();
    }

    /**
     * Returns at once; the listener is called later from the worker thread.
     */
    public void resolveApplication(String shareToken, ICDSResolveApplicationListener listener) {
        doResolveApplication(shareToken, listener);
    }

    /**
     * A missing username or a missing password triggers the login dialog. The credentials typed
     * there are passed straight to the worker and are stored only after the library XML validates.
     */
    public void retrieveLibraryInfo(final LibraryLoadInfo libraryLoadInfo, final ICDSRetrieveLibraryInfoListener listener) {
        if (getCurrentUsername(libraryLoadInfo) == null || getCurrentPassword(libraryLoadInfo) == null) {
            loginManager.showLogin(context, libraryLoadInfo.getCachedLibrary(), new ILoginManagerListener() {
                @Override
                public void loginWithUsername(String username, String password) {
                    doRetrieveLibraryInfo(libraryLoadInfo, username, password, listener);
                }

                @Override
                public void loginCancelled() {
                    loginManager.dismissDialog(false);
                    listener.libraryInfoCancelledLogin();
                }
            });
        } else {
            doRetrieveLibraryInfo(libraryLoadInfo, getCurrentUsername(libraryLoadInfo), getCurrentPassword(libraryLoadInfo), listener);
        }
    }

    public void retrieveValidApplicationPublicationIds(final LibraryLoadInfo libraryLoadInfo, final boolean useDefaultUser, final ICDSValidApplicationPublicationsListener listener) {
        if (getCurrentUsername(libraryLoadInfo) == null || getCurrentPassword(libraryLoadInfo) == null) {
            // Both flags must be true to skip the prompt. The service is then called with null
            // credentials, and on success those nulls are stored, so the next call again finds no
            // credentials.
            if (useDefaultUser && libraryLoadInfo.isCdsUsesDefaultUsername()) {
                doRetrieveValidApplicationPublicationIds(libraryLoadInfo, null, null, listener);
            } else {
                loginManager.showLogin(context, libraryLoadInfo.getCachedLibrary(), new ILoginManagerListener() {
                    @Override
                    public void loginWithUsername(String username, String password) {
                        doRetrieveValidApplicationPublicationIds(libraryLoadInfo, username, password, listener);
                    }

                    @Override
                    public void loginCancelled() {
                        loginManager.dismissDialog(false);
                        listener.validApplicationPublicationsCancelledLogin();
                    }
                });
            }
        } else {
            doRetrieveValidApplicationPublicationIds(libraryLoadInfo, getCurrentUsername(libraryLoadInfo), getCurrentPassword(libraryLoadInfo), listener);
        }
    }

    /**
     * Skips both the cache lookup and the login dialog; the given credentials are still stored on
     * success.
     */
    public void retrieveValidApplicationPublicationIdsWithUsernameAndPassword(final LibraryLoadInfo libraryLoadInfo, String username, String password, final ICDSValidApplicationPublicationsListener listener) {
        doRetrieveValidApplicationPublicationIds(libraryLoadInfo, username, password, listener);
    }

    public void checkAppAvailability(final LibraryLoadInfo libraryLoadInfo, final ICOICheckAvailabilityListener listener) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // With no network the limit is reported as null and the cached result is left
                    // untouched.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        listener.applicationAvailableWithLimitPublications(null);
                    } else {
                        Date now = new Date();

                        // Example: a check accepted at time t and repeated at t+3 min gives 180000
                        // < 240000, so the cached limit is reused. At t+4 min the difference is
                        // 240000, which is not below the limit, so the service is queried again.
                        if (lastCheck != null && now.getTime() - lastCheck.getTime() < CHECK_DIFF_TIME_MILISECONDS) {
                            listener.applicationAvailableWithLimitPublications(lastCheckLimitPublications);
                        } else {
                            COICheckAvailabilityService service = new COICheckAvailabilityService();
                            COICheckAvailabilityResult result = service.checkApplication(libraryLoadInfo.getLibraryId());
                            if (result.isSuccess()) {
                                // Only a NORMAL status refreshes the cache. Both blocked statuses
                                // clear lastCheck so that every later call queries the service
                                // again.
                                if (COICheckAvailabilityResultStatusType.NORMAL.equals(result.getStatus())) {
                                    lastCheck = new Date();
                                    lastCheckLimitPublications = result.getLimitPublications();
                                    listener.applicationAvailableWithLimitPublications(result.getLimitPublications());
                                } else if (COICheckAvailabilityResultStatusType.UPDATES_BLOCKED.equals(result.getStatus())) {
                                    lastCheck = null;
                                    doCheckAvailabilityWithCode(libraryLoadInfo, result.getCode(), listener, result.getErrorMessage());
                                }
                                if (COICheckAvailabilityResultStatusType.COMPLETELY_BLOCKED.equals(result.getStatus())) {
                                    lastCheck = null;
                                    listener.applicationCompletelyBlocked(result.getErrorMessage());
                                }
                            } else {
                                // An unsuccessful service call is treated as available: its time
                                // and limit are cached, so repeated failures do not query again
                                // for four minutes.
                                lastCheck = new Date();
                                lastCheckLimitPublications = result.getLimitPublications();
                                listener.applicationAvailableWithLimitPublications(result.getLimitPublications());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Falls back to the last cached limit, which is null if no check has been
                    // accepted yet.
                    listener.applicationAvailableWithLimitPublications(lastCheckLimitPublications);
                }
            }

            // Downloads the library's remote path, hashes the body with MD5, and compares the
            // digest with the code returned by the service. A non-200 response or any exception is
            // reported as available with a null limit.
            private void doCheckAvailabilityWithCode(LibraryLoadInfo libraryLoadInfo, String code, ICOICheckAvailabilityListener listener, String errorMessage) {
                HttpGet request = HttpUtils.createDefaultGet(libraryLoadInfo.getRemotePath());
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();

                    // Adds a header asking for gzip, which is why the Content-Encoding of the
                    // response has to be checked before the body is read.
                    AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);
                    HttpResponse response = httpClient.execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        InputStream is = null;
                        Header contentEncoding = response.getFirstHeader("Content-Encoding");
                        // The server may ignore the gzip request, so the body is decompressed only
                        // when the response says it is gzip-encoded.
                        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                            is = AndroidHttpClient.getUngzippedContent(response.getEntity());
                        } else {
                            is = response.getEntity().getContent();
                        }

                        // Updates stay blocked only when the downloaded content does not match the expected checksum
                        String md5 = MD5Utils.calculateMD5(is);
                        // Both sides are uppercased, so hexadecimal case does not matter. A null
                        // code with a non-null digest throws in toUpperCase, and the catch below
                        // reports that case as available.
                        if(md5 == null || md5.toUpperCase().equals(code.toUpperCase())) {
                            listener.applicationAvailableWithLimitPublications(null);
                        } else {
                            listener.applicationUpdatesBlocked(errorMessage);
                        }
                    } else {
                        listener.applicationAvailableWithLimitPublications(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.applicationAvailableWithLimitPublications(null);
                }
            }
        };
        t.start();
    }

    /**
     * Works in two phases: first it downloads to a temporary file, then it parses and validates
     * that file. The real library XML is touched only after both phases succeed.
     */
    private void doRetrieveLibraryInfo(final LibraryLoadInfo libraryLoadInfo, final String username, final String password, final ICDSRetrieveLibraryInfoListener listener) {
        Thread t = new Thread() {
            @Override
            public void run() {
                RetrieveLibraryInfoResult result = null;
                File libraryXMLTmpFile = null;
                try {
                    CDSRetrieveLibraryInfoService service = new CDSRetrieveLibraryInfoService();
                    // The service receives the password after processPassword, but the raw
                    // password is what gets stored later.
                    result = service.retrieveLibraryInfo(libraryLoadInfo, username, libraryLoadInfo.processPassword(password));
                    if (!result.isSuccess()) {
                        listener.libraryInfoErrorRetrieving(result.getErrorMessage());
                        return;
                    }

                    // Writes beside the target, for example library.xml becomes library.xml.tmp,
                    // so a failed or error download never overwrites the existing library XML.
                    libraryXMLTmpFile = new File(libraryLoadInfo.getLibraryXMLFile().getAbsolutePath() + ".tmp");
                    if (!libraryXMLTmpFile.getParentFile().exists()) {
                        // mkdirs can return false when the directory already exists by then, so
                        // existence is checked again before the error is reported.
                        if (!libraryXMLTmpFile.getParentFile().mkdirs() && !libraryXMLTmpFile.getParentFile().exists()) {
                            listener.libraryInfoErrorRetrieving(I18nUtils.getTranslatedResource(R.string.TR_ERROR_INESPERADO));
                            return;
                        }
                    }

                    FileOutputStream fos = new FileOutputStream(libraryXMLTmpFile);
                    IOUtils.copyStream(result.getInputStream(), fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.libraryInfoErrorRetrieving(e.getMessage());
                    return;
                }

                Document document = null;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // Namespace awareness stays on for the downloaded library document.
                    factory.setNamespaceAware(true);
                    // Do not resolve external entities from the downloaded document
                    try {
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    document = builder.parse(libraryXMLTmpFile);
                    Element rootElement = document.getDocumentElement();
                    // A root element named result is an error reply: its message attribute is
                    // reported, the real file is not replaced and no credentials are stored.
                    if (rootElement.getNodeName().equals("result")) {
                        listener.libraryInfoErrorRetrieving(rootElement.getAttribute("message"));
                        return;
                    }

                    File libraryXMLFile = libraryLoadInfo.getLibraryXMLFile();
                    FileUtils.moveFile(libraryXMLTmpFile, libraryXMLFile);

                    // Credentials are stored only after the new library XML is in place, so a
                    // login that produced an error reply is not cached.
                    setCurrentUsername(username, libraryLoadInfo);
                    setCurrentPassword(password, libraryLoadInfo);
                    listener.libraryInfoRetrieved(document);
                } catch (Exception e) {
                    // By this point result is always non-null, because the download phase returns
                    // on any failure. The inner catch handles exceptions raised while reporting,
                    // including exceptions thrown by the listener itself, and reports that second
                    // exception's message instead.
                    try {
                        e.printStackTrace();
                        listener.libraryInfoErrorRetrieving(result.getErrorMessage());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        listener.libraryInfoErrorRetrieving(e2.getMessage());
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Stores the credentials and delivers the publication infos only when the service reports
     * success. An exception is reported with a null message rather than its own text.
     */
    private void doRetrieveValidApplicationPublicationIds(final LibraryLoadInfo libraryLoadInfo, final String username, final String password, final ICDSValidApplicationPublicationsListener listener) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    CDSValidApplicationPublicationsService service = new CDSValidApplicationPublicationsService();
                    CDSValidApplicationPublicationsResult result = service.retrieveValidApplicationPublications(libraryLoadInfo, username, libraryLoadInfo.processPassword(password));
                    if (result.isSuccess()) {
                        setCurrentUsername(username, libraryLoadInfo);
                        setCurrentPassword(password, libraryLoadInfo);
                        listener.validApplicationPublicationsRetrieved(result.getPublicationInfos());
                    } else {
                        listener.validApplicationPublicationsErrorRetrieving(result.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.validApplicationPublicationsErrorRetrieving(null);
                }
            }
        };
        t.start();
    }

    /**
     * Exchanges a share token for the application manager URL, the application id and the CDS
     * config URL; an exception is reported with its message.
     */
    private void doResolveApplication(final String shareToken, final ICDSResolveApplicationListener listener) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    CDSResolveApplicationService service = new CDSResolveApplicationService();
                    CDSResolveApplicationResult result = service.resolveApplication(shareToken);
                    if (result.isSuccess()) {
                        listener.applicationResolved(result.getApplicationManagerUrl(), result.getApplicationId(), result.getCdsConfigUrl());
                    } else {
                        listener.applicationResolvedWithError(result.getErrorMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.applicationResolvedWithError(e.getMessage());
                }
            }
        };
        t.start();
    }

    /**
     * Credentials live in the application-wide cache singleton keyed by library id, so every
     * CDSManager instance sees the same values.
     */
    public String getCurrentUsername(LibraryLoadInfo libraryLoadInfo) {
        return COInteractiveViewerApplicationCache.getInstance().getCurrentUsernameForLibraryId(libraryLoadInfo.getLibraryId());
    }

    public String getCurrentPassword(LibraryLoadInfo libraryLoadInfo) {
        return COInteractiveViewerApplicationCache.getInstance().getCurrentPasswordForLibraryId(libraryLoadInfo.getLibraryId());
    }

    public void setCurrentUsername(String username, LibraryLoadInfo libraryLoadInfo) {
        COInteractiveViewerApplicationCache.getInstance().setCurrentUsernameForLibraryId(username, libraryLoadInfo.getLibraryId());
    }

    public void setCurrentPassword(String password, LibraryLoadInfo libraryLoadInfo) {
        COInteractiveViewerApplicationCache.getInstance().setCurrentPasswordForLibraryId(password, libraryLoadInfo.getLibraryId());
    }

}
