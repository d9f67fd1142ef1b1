package app.util;

import android.content.Context;

import app.prefs.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * FileUtils
 * Single point of call for any file utilities here
 */
public class FileUtils {

    /**
     * Copy all files from a source folder to a destination folder
     */
    public static void copyFiles(File sourceFolder, File destFolder) {
        // An unreadable or missing source folder gives null and copies nothing. A single file that
        // fails is reported and skipped.
        File[] files = sourceFolder.listFiles();
        if(files != null) {
            for(File file : files) {
                try {
                    copyFile(file, new File(destFolder, file.getName()));
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copy a single file from source to a destination file
     */
    private static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;
        // Both channels are opened before the try, so if the destination cannot be opened the
        // source stays open.
        source = new FileInputStream(sourceFile).getChannel();
        destination = new FileOutputStream(destFile).getChannel();
        try {
            // transferTo may move fewer bytes than requested, and the result is not checked.
            source.transferTo(0, source.size(), destination);
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Copies the file specified by the File argument into the folder
     * used by this app for support documents
     */
    public static void copyToSupportDocuments(Context context, File file) {
        try {
            copyFile(file, new File(getNestedSupportDocumentsDir(context), file.getName()));
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the camera preview image folder for this app
     */
    public static File getCameraPreviewDir(Context context) {
        File folder = new File(context.getFilesDir(), "camerapreview");
        if (!folder.exists()) {
            // This and the other directory getters return null when mkdirs fails, so callers must
            // check for null.
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }

    /**
     * Returns the checklist document image folder for this app
     */
    public static File getChecklistDocumentsDir(Context context) {
        File folder = new File(context.getFilesDir(), "checklistDocuments");
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }

    /**
     * Returns the e-form document image folder for this app
     */
    public static File getEformDocumentsDir(Context context) {
        File folder = new File(context.getFilesDir(), "eformDocuments");
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }


    /**
     * Returns the e-form signature image directory
     */
    public static File getEformSignaturesDir(Context context) {
        File folder = new File(context.getFilesDir(), "eformSignatures");
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }

    /**
     * Returns the hub e-form document image folder for this app
     */
    public static File getHubEformDocumentsDir(Context context) {
        File folder = new File(context.getFilesDir(), "hubEformDocuments");
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }

    /**
     * Returns the hub e-form signature image directory
     */
    public static File getHubEformSignaturesDir(Context context) {
        File folder = new File(context.getFilesDir(), "hubEformSignatures");
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }

    /**
     * Returns the image store folder for this app
     */
    private static File getImageStoreDir(Context context) {
        File folder = new File(context.getFilesDir(), "imageStore");
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }


    /**
     * Returns the server specific image store folder for this app
     * for a specific server <serverName>
     */
    public static File getServerImageDir(Context context) {
        File imageDir = getImageStoreDir(context);
        if(imageDir != null && imageDir.exists()) {
            String server = new AppPreferences(context).getNorbenixServer();
            // The ":" and "/" replacements turn the server address into a single safe folder name.
            // After "/" has been replaced, the "//" replacement can no longer match.
            server = server.replace(":", "_");
            server = server.replace("/","_");
            server = server.replace("//","_");
            AppLog.logEvent("FileUtils", "server = " + server);
            File folder = new File(imageDir, server);
            if(!folder.exists()) {
                if(!folder.mkdirs()) return null;
            }
            return folder;
        }
        return null;
    }

    /**
     * Returns the temporary folder used for saving imges that should be uploaded to the server
     */
    public static File getImageUploadDir(Context context) {
        File folder = new File(context.getFilesDir(), "imageupload");
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }

    /**
     * Returns the support document folder for this app
     */
    public static File getSupportDocumentsDir(Context context) {
        File folder = new File(context.getFilesDir(), "supportDocuments");
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }

    /**
     * Returns the plans folder for this app
     */
    public static File getPlansDir(Context context) {
        File folder = new File(context.getFilesDir(), "plans");
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }

    /**
     * Returns the folder where sketch preview images saved to
     */
    public static File getSketchPreviewDir(Context context) {
        File folder = new File(context.getFilesDir(), "sketchpreview");
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }

    /**
     * Returns the support documents folder nested inside the support document folder
     */
    public static File getNestedSupportDocumentsDir(Context context) {
        // This builds supportDocuments/supportDocuments; a null parent from getSupportDocumentsDir
        // would resolve against the working directory instead.
        File folder = new File(getSupportDocumentsDir(context), "supportDocuments");
        if (!folder.exists()) {
            if (!folder.mkdirs()) return null;
        }
        return folder;
    }


    /**
     * Zip a folder
     */
    public static void zipFolder(String zipName, File zipFolder, File targetFolder) throws IOException{
        ZipOutputStream zipOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            File zipFile = new File(targetFolder, zipName);
            fileOutputStream = new FileOutputStream(zipFile);
            zipOutputStream = new ZipOutputStream(fileOutputStream);
            addToZip(zipFolder, zipFolder.getName(), zipOutputStream);
        }
        finally {
            if(zipOutputStream != null) {
                // Closing the zip stream finishes the archive and closes the file stream too; the
                // second close is then redundant.
                zipOutputStream.close();
            }
            if(fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * Add folder to zip
     */
    public static void addToZip(File source, String targetName, ZipOutputStream zipOutputStream) throws IOException{
        // Hidden files and hidden folders are skipped along with everything inside them.
        if(source.isHidden()) {
            return;
        }
        if(source.isDirectory()) {
            // Directory entries must end in "/" to be read back as folders. Child names are built
            // as targetName + "/", so the name passed in should not already end in "/".
            if(targetName.endsWith("/")) {
                zipOutputStream.putNextEntry(new ZipEntry(targetName));
            } else {
                zipOutputStream.putNextEntry(new ZipEntry(targetName + "/"));
            }
            zipOutputStream.closeEntry();
            File[] children = source.listFiles();
            // listFiles returns null for an unreadable folder, and iterating over it throws.
            for(File childFile : children) {
                addToZip(childFile, targetName + "/" + childFile.getName(), zipOutputStream);
            }
            return;
        }
        // The stream is not closed if a write fails. The entry is not closed explicitly; the next
        // putNextEntry or close does that.
        FileInputStream fileInputStream = new FileInputStream(source);
        ZipEntry zipEntry = new ZipEntry(targetName);
        zipOutputStream.putNextEntry(zipEntry);
        byte[] buffer = new byte[1024];
        int length;
        while((length = fileInputStream.read(buffer)) >= 0) {
            zipOutputStream.write(buffer, 0, length);
        }
        fileInputStream.close();
    }
}
