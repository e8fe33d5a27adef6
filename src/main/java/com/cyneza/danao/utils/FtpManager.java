package com.cyneza.danao.utils;

import com.cyneza.danao.common.FusionConfig;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * FTP client for the host (port 21, anonymous, passive, binary, UTF-8). Each call opens its own
 * connection and reports its steps with FusionConfig's FTP_* texts. The connection is closed
 * before a final step is reported, so a listener may start its next transfer from there.
 */
public class FtpManager {
    private static final int PORT = 21;
    private final String host;
    private final FTPClient ftpClient = new FTPClient();

    public FtpManager(String host) {
        this.host = host;
    }

    /**
     * Reports FTP_CONNECT_SUCCESS, FTP_DOWN_LOADING with the percentage done, then one of
     * FTP_DOWN_SUCCESS, FTP_DOWN_FAIL, FTP_FILE_NOT_EXIST (or only FTP_CONNECT_FAIL), always with
     * the local file localPath/fileName in the final step.
     */
    public void downloadSingleFile(String serverPath, String localPath, String fileName,
                                   DownLoadProgressListener listener) throws IOException {
        if (!connect()) {
            listener.onDownLoadProgress(FusionConfig.FTP_CONNECT_FAIL, 0, null);
            return;
        }
        listener.onDownLoadProgress(FusionConfig.FTP_CONNECT_SUCCESS, 0, null);
        File localFile = new File(localPath, fileName);
        String step = FusionConfig.FTP_DOWN_FAIL;
        try {
            FTPFile[] files = ftpClient.listFiles(serverPath);
            if (files.length == 0) {
                step = FusionConfig.FTP_FILE_NOT_EXIST;
            } else {
                long size = files[0].getSize();
                localFile.getParentFile().mkdirs();
                InputStream in = ftpClient.retrieveFileStream(serverPath);
                if (in != null) {
                    try (OutputStream out = new FileOutputStream(localFile)) {
                        byte[] buf = new byte[8192];
                        long done = 0, lastPercent = -1;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            long percent = size > 0 ? done * 100 / size : 100;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                listener.onDownLoadProgress(FusionConfig.FTP_DOWN_LOADING, percent, null);
                            }
                        }
                    } finally {
                        in.close();
                    }
                    if (ftpClient.completePendingCommand()) {
                        step = FusionConfig.FTP_DOWN_SUCCESS;
                    }
                }
            }
        } finally {
            disconnect();
        }
        listener.onDownLoadProgress(step, FusionConfig.FTP_DOWN_SUCCESS.equals(step) ? 100 : 0, localFile);
    }

    /**
     * Stores the file in remotePath (made if missing) and reports exactly one step:
     * FTP_UPLOAD_SUCCESS (with the file's size), FTP_UPLOAD_FAIL or FTP_CONNECT_FAIL.
     */
    public void uploadSingleFile(File singleFile, String remotePath, UploadProgressListener listener) throws IOException {
        if (!connect()) {
            listener.onUploadProgress(FusionConfig.FTP_CONNECT_FAIL, 0, null);
            return;
        }
        boolean ok;
        try {
            ok = changeToRemoteDir(remotePath) && store(singleFile);
        } finally {
            disconnect();
        }
        listener.onUploadProgress(ok ? FusionConfig.FTP_UPLOAD_SUCCESS : FusionConfig.FTP_UPLOAD_FAIL,
                ok ? singleFile.length() : 0, singleFile);
    }

    /**
     * Stores every file in remotePath (made if missing) and reports one step per file,
     * FTP_UPLOAD_SUCCESS or FTP_UPLOAD_FAIL, with uploadSize = the file's zero-based index (the
     * caller sends message 13 at the last index). A failed connection reports FTP_CONNECT_FAIL
     * with -1.
     */
    public void uploadMultiFile(List<File> fileList, String remotePath, UploadProgressListener listener) throws IOException {
        if (!connect()) {
            listener.onUploadProgress(FusionConfig.FTP_CONNECT_FAIL, -1, null);
            return;
        }
        try {
            boolean inDir = changeToRemoteDir(remotePath);
            int index = 0;
            for (File file : fileList) {
                boolean ok = inDir && store(file);
                listener.onUploadProgress(ok ? FusionConfig.FTP_UPLOAD_SUCCESS : FusionConfig.FTP_UPLOAD_FAIL, index++, file);
            }
        } finally {
            disconnect();
        }
    }

    private boolean connect() {
        try {
            ftpClient.setControlEncoding("UTF-8");
            ftpClient.setConnectTimeout(10000);
            ftpClient.connect(host, PORT);
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
                    && ftpClient.login("anonymous", "anonymous")) {
                ftpClient.enterLocalPassiveMode();
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        disconnect();
        return false;
    }

    private void disconnect() {
        try {
            if (ftpClient.isConnected()) {
                ftpClient.logout();
            }
        } catch (IOException ignored) {
        }
        try {
            ftpClient.disconnect();
        } catch (IOException ignored) {
        }
    }

    /**
     * Changes into remotePath ("update/ivc", "update/codeTable/") one folder at a time, making
     * each missing one.
     */
    private boolean changeToRemoteDir(String remotePath) throws IOException {
        for (String dir : remotePath.split("/")) {
            if (dir.isEmpty() || ftpClient.changeWorkingDirectory(dir)) {
                continue;
            }
            ftpClient.makeDirectory(dir);
            if (!ftpClient.changeWorkingDirectory(dir)) {
                return false;
            }
        }
        return true;
    }

    private boolean store(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return ftpClient.storeFile(file.getName(), in);
        }
    }

    public interface DownLoadProgressListener {
        void onDownLoadProgress(String currentStep, long downProcess, File file);
    }

    public interface UploadProgressListener {
        void onUploadProgress(String currentStep, long uploadSize, File file);
    }
}
