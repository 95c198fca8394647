package com.zendedor.stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dalvik.system.DexFile;

/**
 * Stand-in for the APK's class listing (dalvik.system.DexFile), which Robolectric does not emulate:
 * Sugar 1.3 lists the APK's classes to find its tables, so this lists the classes in the class
 * path's folders, as the APK would hold them. Registered in robolectric.properties.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File folder = new File(entry);
            if (folder.isDirectory()) {
                collect(folder, "", names);
            }
        }
        return Collections.enumeration(names);
    }

    private static void collect(File folder, String prefix, List<String> names) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + ".", names);
            } else if (file.getName().endsWith(".class") && !file.getName().contains("$")) {
                names.add(prefix + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }
}
