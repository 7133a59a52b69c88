/*
 * Gives the interpreter its file, URL, process, locale and resource-bundle primitives, and the
 * loader that turns source text into procedure definitions. methodList pairs each command name
 * looked up in the commands bundle with the name of the static method here that implements it.
 * Most path primitives parse their argument as a URL, require the file protocol, and then apply
 * java.io.File to the URL's path part. Whole-stream reads go through the two readStream overloads.
 * load and loadFromString pass a Reader to readprocs, which uses readtitle, readbody and
 * readlocals to build each procedure, and saves and restores context.ufunenv, ilist and
 * ilistposptr around that work.
 */
package yoyo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PrimFile implements YoYoMethods {

  /**
   * Shared formatter used by prim_filedate; the pattern gives four-digit year, month, day, then
   * 24-hour hour and minute, e.g. "2000/01/31 13:05" for that moment.
   */
  static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

  /**
   * The result is a flat array of pairs: each even index holds the user-visible command name read
   * from the bundle and the next index holds the Java method name, so element 0 is the bundle text
   * for "primfile_load_yoyo" and element 1 is "prim_load". ResourceBundle.getString throws
   * MissingResourceException if any of these keys is absent from the bundle.
   */
  public String[] methodList() {
    ResourceBundle b = PrimStartup.getYoYoCommandsBundle();
    String[] primlist = new String[] { 
        b.getString("primfile_load_yoyo"),
        "prim_load", 
        b.getString("primfile_load_yoyo_verbose"), 
        "prim_load_verbose",
        
        b.getString("primfile_load_yoyo_from_string"),
        "prim_load_from_string",

        b.getString("primfile_load_yoyo_from_string_verbose"),
        "prim_load_from_string_verbose", 
        
        b.getString("primfile_launch_process"),
        "prim_launch_process",

        b.getString("primfile_read_file_to_string"),
        "prim_filetostring",

        b.getString("primfile_read_file_to_string_with_encoding"),
        "prim_filewithencodingtostring",

        b.getString("primfile_write_string_to_file"),
        "prim_stringtofile",
        
        b.getString("primfile_read_url_to_string"),
        "prim_urltostring",
        
        b.getString("primfile_read_url_to_string_with_encoding"),
        "prim_urlwithencodingtostring",
        
        b.getString("primfile_home_directory"),
        "prim_home_dir",
        
        b.getString("primfile_list_files"),
        "prim_ls",
        
        b.getString("primfile_filep"),
        "prim_filep",
        
        b.getString("primfile_directoryp"),
        "prim_dirp",
        
        b.getString("primfile_file_date"),
        "prim_filedate",
        
        b.getString("primfile_file_readablep"),
        "prim_file_readp",
        
        b.getString("primfile_file_writeablep"),
        "prim_file_writep",
        
        b.getString("primfile_file_rename"),
        "prim_rename",
        
        b.getString("primfile_make_directory"),
        "prim_mkdir",
        
        b.getString("primfile_urlp"),
        "prim_urlp",
        
        b.getString("primfile_file_canonical_path"),
        "prim_canonpath",
        
        b.getString("primfile_make_resource_url"),
        "prim_makeresourceurl",
        
        b.getString("primfile_make_locale"),
        "prim_make_locale",
        
        b.getString("primfile_get_resource_bundle"),
        "prim_get_resource_bundle",
        
        b.getString("primfile_get_bundle_property"),
        "prim_get_bundle_property",    
    };
    
    return (primlist);
  }

    /**
     * Returns null rather than an empty array; no infix entries are contributed.
     */
    public String[] infixList() {
        return null;
    }

    /**
     * Both call hooks are empty, so these primitives get no per-call setup or cleanup.
     */
    public void prePrimCall(Primitive primitive, Object[] args, Context context) {
    }

    public void postPrimCall(Primitive primitive, Context context) {
    }

    /**
     * Returns a new file URL built from the canonical form of the path. For example
     * "file:/tmp/../tmp/a.txt" gives the path "/tmp/../tmp/a.txt", whose canonical path is
     * "/tmp/a.txt", returned as file:/tmp/a.txt.
     */
    public static Object prim_canonpath(Object spec, Context context) {
        try {
            URL urlarg = new URL(YoYo.aString(context, spec));
            if (!(urlarg.getProtocol().equals("file"))) {
               LogoError.error(YoYo.printToString(spec) + " must be a file URL", context);
               return null;
            }
            // URL.getFile returns the path plus any query and does not decode percent escapes, so
            // "file:/my%20dir" names the literal path "/my%20dir". The other file-URL primitives
            // take their paths the same way.
            String filename = urlarg.getFile();
            File file = new File(filename);
            if (!file.exists()) {
                LogoError.error(YoYo.printToString(spec) + " does not exist", context);
            }
            try {
                return new URL("file", "", file.getCanonicalPath());
            } catch (IOException e) {
                LogoError.error("Could not determine canonical path for " + YoYo.printToString(spec), context);
                return null;
            }
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(spec) + " is a bad URL", context);
            return null;
        }
    }

    public static Object prim_urlp(Object spec, Context context) {
        try {
            new URL(YoYo.aString(context, spec));
            return YoYo.symtrue;
        } catch (MalformedURLException e) {
            return YoYo.symfalse;
        }
    }

    /**
     * Both arguments must be file URLs. File.renameTo reports failure by returning false rather
     * than throwing, and whether it can move a file across file systems depends on the platform.
     * The primitive returns null in every case.
     */
    public static Object prim_rename(Object spec, Object dest, Context context) {
        try {
            URL urlarg = new URL(YoYo.aString(context, spec));
            URL urlarg2 = new URL(YoYo.aString(context, dest));
            if (!(urlarg.getProtocol().equals("file") 
                && urlarg2.getProtocol().equals("file"))) {
               LogoError.error(YoYo.printToString(spec) + " and " 
                                + YoYo.printToString(dest)
                                + " must both be file URLs", context);
               return null;
            }
            String filename = urlarg.getFile();
            String filename2 = urlarg2.getFile();
            File f1 = new File(filename);
            File f2 = new File(filename2);
            if (!f1.exists()) {
                LogoError.error(YoYo.printToString(spec) + " does not exist", context);
            }
            if (!f1.renameTo(f2)) {
                LogoError.error("could not rename file " + YoYo.printToString(spec), context);
            }
        } catch (MalformedURLException e) {
            LogoError.error("Either "
                               + YoYo.printToString(spec) + " or " 
                               + YoYo.printToString(dest)
                               + " is a bad URL", context);
        }
        return null;
    }

    /**
     * File.mkdirs also creates missing parent directories, so file:/tmp/a/b creates /tmp/a first
     * if needed. It returns false when it created nothing, including when the directory already
     * existed.
     */
    public static Object prim_mkdir(Object spec, Context context) {
        try {
            URL urlarg = new URL(YoYo.aString(context, spec));
            if (!(urlarg.getProtocol().equals("file"))) {
               LogoError.error(YoYo.printToString(spec) + " must be a file URL", context);
               return null;
            }
            String filename = urlarg.getFile();
            File file = new File(filename);
            if (file.exists()) {
                LogoError.error(YoYo.printToString(spec) + " already exists", context);
            }
            if (!file.mkdirs()) {
                LogoError.error("could not create directory " + YoYo.printToString(spec), context);
            }
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(spec) + " is a bad URL", context);
        }
        return null;
    }

    /**
     * File.canWrite is false for a path that does not exist, so a missing file reports false here,
     * not an error.
     */
    public static Object prim_file_writep(Object spec, Context context) {
        try {
            URL urlarg = new URL(YoYo.aString(context, spec));
            if (!(urlarg.getProtocol().equals("file"))) {
               LogoError.error(YoYo.printToString(spec) + " must be a file URL", context);
               return null;
            }
            String filename = urlarg.getFile();
            File file = new File(filename);
            return (file.canWrite() ? YoYo.symtrue : YoYo.symfalse);
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(spec) + " is a bad URL", context);
        }
        return (null);                        // error returns
    }

    /**
     * File.canRead is false for a missing path, so a missing file gives false here, as in
     * prim_file_writep.
     */
    public static Object prim_file_readp(Object spec, Context context) {
        try {
            URL urlarg = new URL(YoYo.aString(context, spec));
            if (!(urlarg.getProtocol().equals("file"))) {
               LogoError.error(YoYo.printToString(spec)  + " must be a file URL", context);
               return null;
            }
            String filename = urlarg.getFile();
            File file = new File(filename);
            return (file.canRead() ? YoYo.symtrue : YoYo.symfalse);
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(spec)  + " is a bad URL", context);
        }
        return (null);                        // error returns
    }

    /**
     * Does nothing when YoYo.applet is set. Each list element is printed to text and becomes one
     * argument with no shell involved, so the list [ls -l] runs {"ls", "-l"}. The Process that
     * exec returns is dropped, so the call neither waits for the child nor reads its output.
     */
    public static void prim_launch_process(Object spec, Context context) {
        Object[] cmdlist;
        if (YoYo.applet != null) return;
        cmdlist = YoYo.aList(context, spec);
        String[] cmdarray = new String[cmdlist.length];
        for (int i = 0; i < cmdarray.length; ++i) {
            cmdarray[i] = YoYo.printToString(cmdlist[i]);
        }
        try {
            Runtime.getRuntime().exec(cmdarray);
        } catch (IOException e) {
            e.printStackTrace();
            LogoError.error("Couldn't launch the process: " + YoYo.printToString(spec), context);
        }
    }

    /**
     * File.lastModified returns 0 for a missing file, so such a path formats as the epoch in the
     * local time zone, "1970/01/01 00:00" when that zone is UTC.
     */
    public static Object prim_filedate(Object spec, Context context) {
        try {
            URL urlarg = new URL(YoYo.aString(context, spec));
            if (!(urlarg.getProtocol().equals("file"))) {
               LogoError.error(YoYo.printToString(spec) + " must be a file URL", context);
               return null;
            }
            String filename = urlarg.getFile();
            File file = new File(filename);
            return sdf.format(new Date(file.lastModified()));
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(spec) + " is a bad URL", context);
            return null;
        }
    }

    /**
     * isDirectory is false for a missing path as well as for a plain file.
     */
    public static Object prim_dirp(Object spec, Context context) {
        try {
            URL urlarg = new URL(YoYo.aString(context, spec));
            if (!(urlarg.getProtocol().equals("file"))) {
               LogoError.error(YoYo.printToString(spec) + " must be a file URL", context);
               return null;
            }
            String filename = urlarg.getFile();
            File file = new File(filename);
            return (file.isDirectory() ? YoYo.symtrue : YoYo.symfalse);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogoError.error(YoYo.printToString(spec) + " is a bad URL", context);
        }
        return (null);                        // error returns
    }

    /**
     * isFile is false for a directory and for a missing path, so prim_filep and prim_dirp can both
     * be false for the same argument.
     */
    public static Object prim_filep(Object spec, Context context) {
        try {
            URL urlarg = new URL(YoYo.aString(context, spec));
            if (!(urlarg.getProtocol().equals("file"))) {
               LogoError.error(YoYo.printToString(spec) + " must be a file URL", context);
               return null;
            }
            String filename = urlarg.getFile();
            File file = new File(filename);
            return (file.isFile() ? YoYo.symtrue : YoYo.symfalse);
        } catch (MalformedURLException e) {
            LogoError.error(YoYo.printToString(spec) + " is a bad URL", context);
        }
        return (null);                        // error returns
    }

    /**
     * File.list returns bare entry names, not full paths, in no guaranteed order, and yields null
     * if the directory cannot be read.
     */
    public static Object prim_ls(Object spec, Context context) {
        try {
            URL urlarg = new URL(YoYo.aString(context, spec));
            if (!(urlarg.getProtocol().equals("file"))) {
               LogoError.error(YoYo.printToString(spec) + " must be a file URL", context);
               return null;
            }
            String dirname = urlarg.getFile();
            File d = new File(dirname);
            if (d.isDirectory()) {
                return d.list();
            } else {
                LogoError.error(YoYo.printToString(spec) + " must be a directory", context);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogoError.error(YoYo.printToString(spec)  + " is a bad URL", context);
        }
        return (null);                        // error returns
    }

    /**
     * Returns the text of context.base, the URL that the file-reading primitives resolve names
     * against when YoYo.applet is set.
     */
    public static Object prim_home_dir(Context context) {
        return (context.base.toString());
    }

    /**
     * Unlike the other path primitives, the target here is a plain file path, not a URL.
     * FileWriter replaces any existing contents and encodes with the platform default charset.
     */
    public static Object prim_stringtofile(Object source, Object file, Context context) {
        File f;
        PrintWriter pw;
        FileWriter fw;
        String str, filename;
        try {
            if (YoYo.applet != null) {
                LogoError.error("Sorry, can't write to a file from an applet", context);
            }
            str = YoYo.aString(context, source);
            filename = YoYo.aString(context, file);
            f = new File(filename);
            // A new file is created; an existing one must be writable.
            if (f.exists() && !f.canWrite()) {
                LogoError.error("Sorry, you can't write to this file", context);
            }
            // Only the FileWriter constructor can raise IOException here. PrintWriter records
            // later write errors internally and does not throw them.
            fw = new FileWriter(f);
            pw = new PrintWriter(new BufferedWriter(fw));
            pw.print(str);
            pw.flush();
            pw.close();
        } catch (IOException e) {
            LogoError.error("Problem writing file", context);
        }
        return null;
    }

    /**
     * Without an applet the argument is a plain path, read with FileReader in the platform default
     * charset. The file's byte length is the buffer-size hint for readStream. With an applet the
     * name is fetched relative to context.base instead.
     */
    public static Object prim_filetostring(Object spec, Context context) {
        String filename;
        File file;
        java.io.Reader input;

        if (YoYo.applet == null) {
            filename = YoYo.aString(context, spec);
            try {
                file = new File(filename);
                if (!file.canRead()) {
                    LogoError.error(YoYo.printToString(spec) + " is not readable");
                }
                input = new FileReader(file);
                return readStream(input, (int) file.length(), context);
            } catch (FileNotFoundException e) {
                LogoError.error(e.getMessage(), context);
                return null;
            }
        }
        filename = "./" + YoYo.aString(context, spec);
        URL urlarg;
        try {
            urlarg = new URL(context.base, filename);
            return prim_urltostring(urlarg, context);
        } catch (MalformedURLException e) {
            LogoError.error("url does not exist", context);
            return null;
        }
    }

    /**
     * Same two paths as prim_filetostring, but the local file is decoded with the named charset.
     */
    public static Object prim_filewithencodingtostring(Object spec, Object encodingarg, Context context) {
        String filename;
        String encoding;
        File file;
        java.io.Reader input;

        if (YoYo.applet == null) {
            filename = YoYo.aString(context, spec);
            encoding = YoYo.aString(context, encodingarg);
            try {
                file = new File(filename);
                if (!file.canRead()) {
                    LogoError.error(YoYo.printToString(spec) + " is not readable");
                }
                // An unknown or badly formed encoding name makes Charset.forName throw an
                // unchecked exception, which is not caught here. It is looked up before the file is
                // opened, so that a bad name leaves no stream open.
                Charset charset = Charset.forName(encoding);
                input = new InputStreamReader(new FileInputStream(file), charset);
                return readStream(input, (int) file.length(), context);
            } catch (FileNotFoundException e) {
                LogoError.error(e.getMessage(), context);
                return null;
            }
        }
        // In the applet branch the encoding argument is not used; prim_urltostring decodes with
        // the platform default charset.
        filename = "./" + YoYo.aString(context, spec);
        URL urlarg;
        try {
            urlarg = new URL(context.base, filename);
            return prim_urltostring(urlarg, context);
        } catch (MalformedURLException e) {
            LogoError.error("url does not exist", context);
            return null;
        }
    }

    /**
     * Byte counterpart of prim_filetostring: it returns a byte[] built by the InputStream overload
     * of readStream, and in applet mode it delegates to prim_urltobytes.
     */
    public static Object prim_filetobytes(Object spec, Context context) {
        String filename;
        File file;
        InputStream input;

        if (YoYo.applet == null) {
            filename = YoYo.aString(context, spec);
            try {
                file = new File(filename);
                if (!file.canRead()) {
                    LogoError.error(YoYo.printToString(spec) + " is not readable");
                }
                input = new FileInputStream(file);
                return readStream(input, (int) file.length(), context);
            } catch (FileNotFoundException e) {
                LogoError.error(e.getMessage(), context);
                return null;
            }
        }
        filename = "./" + YoYo.aString(context, spec);
        URL urlarg;
        try {
            urlarg = new URL(context.base, filename);
            return prim_urltobytes(urlarg, context);
        } catch (MalformedURLException e) {
            LogoError.error("url does not exist", context);
            return null;
        }
    }

    /**
     * Class.forName takes a fully qualified name. Class.getResource resolves a relative resource
     * name against that class's package and a name starting with "/" from the classpath root, so
     * class "yoyo.PrimFile" with "img.png" looks up "yoyo/img.png".
     */
    public static Object prim_makeresourceurl(Object classarg, Object resourcearg, Context context) {
        try {
            String classname = YoYo.aString(context, classarg);
            Class c = Class.forName(classname);
            String resource = YoYo.aString(context, resourcearg);
            URL result = c.getResource(resource);
            if (result == null) {
                LogoError.error("File " + classarg + "." + resourcearg + " could not be found.");
            }
            return (result);
        } catch (ClassNotFoundException e) {
            LogoError.error("Class " + classarg + " cannot be found. Check your classpath.");
            return null;
        }
    }

    /**
     * Reads any protocol java.net.URL can open and decodes with the platform default charset. A
     * size of -1 makes readStream start from its 4096-character default.
     */
    public static Object prim_urltostring(Object spec, Context context) {
        URL url;
        try {
            url = new URL(YoYo.aString(context, spec));
            try {
                InputStream urlstream = null;
                try {
                    urlstream = url.openStream();
                    return readStream(
                        new InputStreamReader(urlstream), -1, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogoError.error(e.getMessage(), context);
                    return null;
                } finally {
                  if (urlstream != null) {
                    urlstream.close();
                  }
                }
            } catch (IOException e) {
                LogoError.error("error reading url: " + url.toString(), context);
                return null;
            }
        } catch (MalformedURLException e) {
            LogoError.error("url does not exist: " + YoYo.printToString(spec), context);
            return null;
        }
    }

    /**
     * Here an unknown charset name makes Charset.forName throw inside the inner try, after the
     * stream is open. That exception reaches the catch-all handler, and the finally block closes
     * the stream.
     */
    public static Object prim_urlwithencodingtostring(Object spec, Object encodingarg, Context context) {
        URL url;
        String encoding;
        try {
            url = new URL(YoYo.aString(context, spec));
            encoding = YoYo.aString(context, encodingarg);
            try {
                InputStream urlstream = null;
                try {
                    urlstream = url.openStream();
                    return readStream(
                        new InputStreamReader(urlstream, Charset.forName(encoding)), -1, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogoError.error(e.getMessage(), context);
                    return null;
                } finally {
                  if (urlstream != null) {
                    urlstream.close();
                  }
                }
            } catch (IOException e) {
                LogoError.error("error reading url: " + url.toString(), context);
                return null;
            }
        } catch (MalformedURLException e) {
            LogoError.error("url does not exist: " + YoYo.printToString(spec), context);
            return null;
        }
    }

    /**
     * Same flow as prim_urltostring, but the raw bytes are returned as a byte[] through the
     * InputStream overload of readStream.
     */
    public static Object prim_urltobytes(Object spec, Context context) {
        URL url;
        try {
            url = new URL(YoYo.aString(context, spec));
            try {
                InputStream urlstream = null;
                try {
                    urlstream = url.openStream();
                    return readStream(urlstream, -1, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogoError.error(e.getMessage(), context);
                    return null;
                } finally {
                  if (urlstream != null) {
                    urlstream.close();
                  }
                }
            } catch (IOException e) {
                LogoError.error("error reading url: " + url.toString(), context);
                return null;
            }
        } catch (MalformedURLException e) {
            LogoError.error("url does not exist: " + YoYo.printToString(spec), context);
            return null;
        }
    }

    /**
     * Reads the Reader to its end and returns the text, or null after reporting an IOException. A
     * size of zero or less becomes 4096. The size is used as the BufferedReader size, the initial
     * StringBuffer capacity and the chunk length, so a hint of 10 for 25 characters reads chunks
     * of up to 10 that are appended in turn.
     */
    public static String readStream(java.io.Reader in, int filesize, Context context) {
        char[] buffer;
        BufferedReader bin = null;
        if (filesize <= 0) {
            filesize = 4096;
        }
        buffer = new char[filesize];
        try {
            bin = new BufferedReader(in, filesize);
            StringBuffer contents = new StringBuffer(filesize);
            int charsRead = 0;
            while (true) {
                charsRead = 0;
                // The loop ends only on a negative count, which marks end of stream. A zero count
                // just reads again.
                if ((charsRead = bin.read(buffer, 0, filesize)) != 0) {
                    if (charsRead < 0)
                        break;
                    contents.append(buffer, 0, charsRead);
                }
            }
            return contents.toString();
        } catch (IOException e) {
            LogoError.error(e.getMessage(), context);
            return null;
        } finally {     // Exceptions here can be safely ignored
            // Closing the BufferedReader also closes the Reader it wraps, so callers need not
            // close that Reader themselves.
            if (bin != null)
                try {
                    bin.close();
                } catch (IOException e2) {
                }
        }
    }

    /**
     * Byte version of readStream: chunks of up to filesize bytes are appended to an array that
     * grows as needed, then copied into an array of exactly the bytes read. An empty stream yields
     * a zero-length array.
     */
    public static byte[] readStream(InputStream in, int filesize, Context context) {
        byte[] buffer;
        byte[] tmp;
        BufferedInputStream bin = null;
        if (filesize <= 0) {
            filesize = 4096;
        }
        buffer = new byte[filesize];
        try {
            bin = new BufferedInputStream(in, filesize);
            int bytesRead = 0;
            int bytesTotal = 0;
            tmp = new byte[filesize];
            while (true) {
                byte[] oldtmp;
                bytesRead = 0;
                if ((bytesRead = bin.read(tmp, 0, filesize)) != 0) {
                    if (bytesRead < 0) {
                        break;
                    }
                } else {
                    continue;
                }
                // grow the buffer before the new chunk would overflow it
                if (bytesTotal + bytesRead > buffer.length) {
                    oldtmp = buffer;
                    // One doubling is always enough. The total never exceeds buffer.length, and a
                    // chunk is at most filesize, which never exceeds buffer.length, so the sum
                    // fits in twice that length. For example, with a 4096-byte buffer already
                    // full, a 100-byte chunk gives 4196 > 4096, and the buffer grows to 8192.
                    buffer = new byte[oldtmp.length * 2];
                    System.arraycopy(oldtmp, 0, buffer, 0, oldtmp.length);
                }
                System.arraycopy(tmp, 0, buffer, bytesTotal, bytesRead);
                bytesTotal += bytesRead;
            }
            // Trims the spare capacity off, so the result length equals the bytes read, e.g. 4196
            // out of an 8192-byte buffer.
            byte[] eob = new byte[bytesTotal];
            System.arraycopy(buffer, 0, eob, 0, bytesTotal);
            return eob;
        } catch (IOException e) {
            LogoError.error(e.getMessage(), context);
            return null;
        } finally {     // Exceptions here can be safely ignored
            if (bin != null)
                try {
                    bin.close();
                } catch (IOException e2) {
                }
        }
    }
    
    public static Object prim_make_locale(Object language, Object country, Context context) {
        // The Locale constructor lowercases the language and uppercases the country, so "EN" and
        // "us" give en_US.
        return new Locale(YoYo.aString(context, language), YoYo.aString(context, country));
    }
    
    /**
     * ResourceBundle.getBundle searches for the locale and falls back toward less specific and
     * default-locale bundles. Only when nothing is found does this return YoYo.symfalse, which a
     * script can test instead of handling an error.
     */
    public static Object prim_get_resource_bundle(Object base, Object locale, Context context) {
        try {
            return ResourceBundle.getBundle(YoYo.aString(context, base), YoYo.aLocale(context, locale));
        } catch (MissingResourceException e) {
            return YoYo.symfalse;
        }
    }
    
    /**
     * getObject can return any object type stored in the bundle and searches parent bundles as
     * well. A missing key gives YoYo.symfalse.
     */
    public static Object prim_get_bundle_property(Object bundle, Object property, Context context) {
        try {
            return YoYo.aResourceBundle(context, bundle).getObject(YoYo.aString(context, property));
        } catch (MissingResourceException e) {
            return YoYo.symfalse;
        }
    }

    /**
     * Load a file specified as a URL
     */
    public static void prim_load_verbose(Object spec, Context context) {
        // In verbose mode readprocs prints each procedure's name, parameters and parsed body to
        // context.out as it is defined.
        load(spec, true, context);
    }

    public static void prim_load(Object spec, Context context) {
        load(spec, false, context);
    }

    /**
     * The argument must be a full URL, because new URL is given no base. Text is decoded with the
     * platform default charset.
     */
    static void load(Object spec, boolean verbose, Context context) {
        String urlstring = YoYo.aString(context, spec);
        // The suffix test is case-sensitive: "file:/p/a" becomes "file:/p/a.yoyo", "a.yoyo" stays
        // the same, and "A.YOYO" becomes "A.YOYO.yoyo".
        if (!urlstring.endsWith(".yoyo"))
            urlstring = urlstring + ".yoyo";

        URL url;
        java.io.Reader reader = null;
        try {
            url = new URL(urlstring);
            InputStream urlstream = null;
            try {
                urlstream = url.openStream();
                reader = new InputStreamReader(urlstream);
                readprocs(reader, verbose, context);
            } catch (Exception e) {
                context.err.println(e);
                e.printStackTrace(context.err);
                // The trace is written to the log as well only when the log is a different stream
                // from err, so the same stream never gets it twice.
                if (context.log != context.err) {
                    context.log.println(e);
                    e.printStackTrace(context.log);
                }          
                LogoError.error(e.getMessage(), context);
            } finally {
              if (urlstream != null) {
                urlstream.close();
              }
            }
        } catch (MalformedURLException e) {
            LogoError.error("file does not exist", context);
        } catch (FileNotFoundException e) {
            LogoError.error("file does not exist", context);
        } catch (IOException e) {
            LogoError.error("error reading file", context);
        }
    }
    
    /**
     * Load a file specified as a String of YoYo code
     */
    public static void prim_load_from_string_verbose(Object spec, Context context) {
        loadFromString(YoYo.aString(context, spec), true, context);
    }

    public static void prim_load_from_string(Object spec, Context context) {
        loadFromString(YoYo.aString(context, spec), false, context);
    }

    /**
     * Same parsing and error reporting as load, but the source text comes straight from the
     * string.
     */
    public static void loadFromString(String textString, boolean verbose, Context context) {
        StringReader reader = new StringReader(textString);
        try {
            readprocs(reader, verbose, context);
        } catch (Exception e) {
            context.err.println(e);
            e.printStackTrace(context.err);
            if (context.log != context.err) {
                context.log.println(e);
                e.printStackTrace(context.log);
            }          
            LogoError.error(e.getMessage(), context);
        } finally {
          reader.close();
        }
    }

    /**
     * Parses the text as a run of procedure definitions and defines each one as a Ufun.
     * create-object and instance-var lines overwrite context.ilist and ilistposptr, and directives
     * change context.ufunenv. All three are saved first and restored in the finally block, so the
     * caller's evaluation state returns as it was.
     */
    static void readprocs(java.io.Reader reader, boolean verbose, Context context) {
        BufferedReader bin;
        String titleline, bodystring;
        String procname;
        Symbol[] varnames, othervars;
        Object[] bodylist;

        bin = new BufferedReader(reader);
        YoYoObject ufunenv = context.ufunenv;
        Object[] ilist = context.ilist;
        int ilistposptr = context.ilistposptr;
        try {
            // Definitions go into the global object until a create-object or in-object line
            // selects another object.
            context.ufunenv = context.getGlobalObj();
            while (true) {
                titleline = readtitle(context,bin);
                if (titleline == null)
                    break;
                // parse titleline to pull out procedure name and VarNames
                titleline = titleline.substring(3).trim();
                int p = titleline.indexOf(" ");
                if (p == -1) { // no space found -- no varnames
                    procname = titleline;
                    varnames = new Symbol[0];
                } else {
                    procname = titleline.substring(0, p);
                    Object[] params = Reader.read(titleline.substring(p + 1));
                    varnames = new Symbol[params.length];
                    // Each parameter must read as a Symbol, or System.arraycopy into the Symbol[]
                    // throws ArrayStoreException.
                    System.arraycopy(params, 0, varnames, 0, params.length);
                }
                // The raw body text is kept as well as the parsed list and passed to the Ufun with
                // it.
                bodystring = readbody(bin);
                bodylist = Reader.read(bodystring);

                // see if any locals are referenced
                othervars = readlocals(varnames, new Symbol[0], bodylist, 0);

                Symbol procsym = Symbol.lookup(procname);
                Ufun user = new Ufun(procsym, varnames, othervars,
                        bodylist, bodystring, context.ufunenv);
                // Defines the procedure in whichever object is current, so procedures after a
                // create-object line belong to that new object.
                context.ufunenv.defineValue(procsym, user);

                if (verbose) {
                    context.out.println(procname + " defined as " + YoYo.printToString(varnames) + " body: "
                            + YoYo.printToString(bodylist));
                }
            }
        } catch (IOException e) {
            // end of input
        } finally {
            // readaline turns end of input into IOException, so the loop usually ends through that
            // handler. A procedure whose body is still open when input ends is never defined.
            context.ufunenv = ufunenv;
            context.ilist = ilist;
            context.ilistposptr = ilistposptr;
        }
    }

    /**
     * Skips lines until one starts with "to " and returns it, handling directive lines as it meets
     * them. Tests are made at column 0, so an indented "  to foo" is skipped like any other
     * unknown line.
     */
    static String readtitle(Context context, BufferedReader in) throws IOException {
        String titleline = null;
        while (true) {
            titleline = readaline(in);
            if (titleline == null)
                return null;
            if (titleline.startsWith("to ", 0))
                return titleline;
            // The substring offsets are the prefix lengths: "create-object " is 14 characters,
            // "in-object " is 10 and "instance-var " is 13.
            if (titleline.startsWith("create-object ", 0)) {
                createObject(titleline.substring(14).trim(), context);
            } else if (titleline.startsWith("in-object ", 0)) {
                switchObject(titleline.substring(10).trim(), context);
            } else if (titleline.startsWith("instance-var ", 0)) {
                createInstanceVar(titleline.substring(13).trim(), context);
            }
        }
    }

    /**
     * The spec becomes the current instruction list. Its first item must be a Symbol naming the
     * new object, and YoYo.evalOneFromHere evaluates from the next position to get the parent. The
     * new YoYoObject is defined globally under that name and made the current environment for
     * later definitions.
     */
    static void createObject(String spec, Context context) {
        context.ilist = Reader.read(spec);
        context.ilistposptr = 0;
        Object o = context.ilistNext();
        if (o instanceof Symbol) {
            Object parent = YoYo.evalOneFromHere(context);
            if (parent instanceof YoYoObject) {
                YoYoObject x = new YoYoObject(
                        (YoYoObject) parent);
                context.getGlobalObj().defineValue((Symbol) o, x);
                context.ufunenv = x;
            } else {
                LogoError.error("parent of " + o + " is not an object", context);
            }
        } else {
            LogoError.error("create-object needs an object name", context);
        }
    }

    /**
     * Unlike createObject, the whole spec is evaluated as one expression, and its value becomes
     * the current environment only if it is a YoYoObject.
     */
    static void switchObject(String spec, Context context) {
        final Object obj = YoYo.evalOne(Reader.read(spec), context);
        if (obj instanceof YoYoObject) {
            context.ufunenv = (YoYoObject) obj;
        } else {
            LogoError.error("in-object needs an object", context);
        }
    }

    /**
     * The first item names the variable and YoYo.evalOneFromHere gives its value. It is defined in
     * the current environment, which is the global object unless an object line came earlier in
     * this load.
     */
    static void createInstanceVar(String spec, Context context) {
        context.ilist = Reader.read(spec);
        context.ilistposptr = 0;
        Object var = context.ilistNext();
        if (var instanceof Symbol) {
            Object value = YoYo.evalOneFromHere(context);
            context.ufunenv.defineValue((Symbol) var, value);
        } else {
            LogoError.error("instance-var needs a variable name");
        }
    }

    /**
     * Body lines are joined with "\r\n" and the terminating line itself is dropped. The test is a
     * prefix match at column 0, so "endx" also ends the body, while an indented "  end" does not.
     */
    static String readbody(BufferedReader in) throws IOException {
        String bodyline;
        StringBuffer bodytext = new StringBuffer();
        while (true) {
            bodyline = readaline(in);
            if (bodyline == null || bodyline.startsWith("end", 0))
                return bodytext.toString();
            bodytext.append(bodyline);
            bodytext.append("\r\n");
        }
    }

    /**
     * Never returns null: end of input is raised as IOException, which readprocs treats as the end
     * of loading.
     */
    static String readaline(BufferedReader in) throws IOException {
        String line;
        line = in.readLine();
        if (line == null)
            throw new IOException();
        return line;
    }

    /**
     * These symbols are compared by identity (==) in readlocals to spot the forms that bind or
     * assign variables.
     */
    static Symbol letsym = Symbol.lookup("let");
    static Symbol dolist = Symbol.lookup("dolist");
    static Symbol dotimes = Symbol.lookup("dotimes");
    static Symbol set = Symbol.lookup("set");
    static Symbol lambda = Symbol.lookup("lambda");
    static Symbol repeat = Symbol.lookup("repeat");

    /**
     * Walks ilist from pos and rewrites variable symbols in place as LocalRef slots: a parameter's
     * slot is its index in vars, and an extra local's slot is vars.length plus its index in
     * symbolarray. For example, with vars [a b], the body "let [[x 1]] print a print x" makes x
     * slot 2, a slot 0, and the later x slot 2 again. A use that comes before the binding in walk
     * order stays a Symbol. The possibly grown symbolarray is returned.
     */
    static Symbol[] readlocals(Symbol[] vars, Symbol[] symbolarray,
            Object[] ilist, int pos) {
        int i;
        try {
            for (i = pos; i < ilist.length; i++) {
                if (ilist[i] instanceof Symbol) {
                    final Symbol sym = (Symbol) ilist[i];
                    // A name that is already a variable is rewritten and the keyword tests are
                    // skipped, so a parameter named "set" is treated as a variable.
                    if (readlocals_Symbol(sym, vars, symbolarray, ilist, i)) {
                    } else if (sym == set) {
                        if (i + 1 < ilist.length) {
                            if (ilist[i + 1] instanceof Symbol) {
                                i++;
                                readlocals_Symbol((Symbol) ilist[i], vars,
                                        symbolarray, ilist, i);
                            } else if (ilist[i + 1] instanceof CompoundSymbol) {
                                i++;
                                symbolarray = readlocals_CompoundSymbol(
                                        (CompoundSymbol) ilist[i], vars,
                                        symbolarray);
                            }
                        }
                    } else if (sym == letsym) {
                        if (i + 1 < ilist.length
                                && ilist[i + 1] instanceof Object[]) {
                            i++;
                            symbolarray = readlocals_Let((Object[]) ilist[i],
                                    vars, symbolarray);
                        }
                    } else if (sym == dolist || sym == dotimes) {
                        if (i + 1 < ilist.length
                                && ilist[i + 1] instanceof Object[]) {
                            i++;
                            symbolarray = readlocals_InnerLet(
                                    (Object[]) ilist[i], vars, symbolarray);
                        }
                    } else if (sym == lambda) {
                        // Stepping past the parameter list leaves those names as plain Symbols.
                        // The body list that follows is then visited by the loop like any other
                        // nested list.
                        if (i + 2 < ilist.length
                                && ilist[i + 1] instanceof Object[]
                                && ilist[i + 2] instanceof Object[]) {
                            i++;
                        }
                    }
                } else if (ilist[i] instanceof CompoundSymbol) {
                    symbolarray = readlocals_CompoundSymbol(
                            (CompoundSymbol) ilist[i], vars, symbolarray);
                } else if (ilist[i] instanceof Object[]) {
                    // Nested lists share the same vars and the growing symbolarray, so a local
                    // bound inside one list is also seen by lists walked after it.
                    symbolarray = readlocals(vars, symbolarray,
                            (Object[]) ilist[i], 0);
                } else if (ilist[i] instanceof Ilist) {
                    symbolarray = readlocals(vars, symbolarray,
                            ((Ilist) ilist[i]).list, 0);
                }
            } // for
        } catch (NullPointerException e) {
        }
        return symbolarray;
    }

    /**
     * Each element that is itself a list is treated as one binding, and other elements are
     * ignored, so [[x 1] [y 2]] adds x and then y.
     */
    static Symbol[] readlocals_Let(Object[] bindings, Symbol[] vars,
            Symbol[] symbolarray) {
        if (bindings.length > 0) {
            for (int i = 0; i < bindings.length; i++) {
                if (bindings[i] instanceof Object[]) {
                    symbolarray = readlocals_InnerLet((Object[]) bindings[i], vars,
                            symbolarray);
                }
            }
        }
        return symbolarray;
    }

    static Symbol[] readlocals_InnerLet(Object[] ilist, Symbol[] vars,
            Symbol[] symbolarray) {
        // A binding needs at least a name and one more element, so a lone [x] adds nothing.
        if (ilist.length > 1 && ilist[0] instanceof Symbol) {
            final Symbol sym = (Symbol) ilist[0];
            // A name that is already a parameter or local keeps its existing slot. Otherwise it
            // gets the next free slot, vars.length + symbolarray.length, and symbolarray is copied
            // into one longer array holding it.
            if (!readlocals_Symbol(sym, vars, symbolarray, ilist, 0)) {
                ilist[0] = new LocalRef(vars.length + symbolarray.length, sym);
                final Symbol[] symbolarray2 = new Symbol[symbolarray.length + 1];
                System.arraycopy(symbolarray, 0, symbolarray2, 0,
                        symbolarray.length);
                symbolarray2[symbolarray.length] = sym;
                symbolarray = symbolarray2;
            }
            // The rest of the binding is scanned after the name is registered, so an init
            // expression naming the same variable sees the new local.
            symbolarray = readlocals(vars, symbolarray, ilist, 1);
        }
        return symbolarray;
    }

    /**
     * Only the first part is checked as a variable name and rewritten in place within c.parts.
     * Each part that is an Ilist has its list scanned, and any locals added there are returned.
     */
    static Symbol[] readlocals_CompoundSymbol(CompoundSymbol c, Symbol[] vars,
            Symbol[] symbolarray) {
        if (c.parts.length > 0) {
            if (c.parts[0] instanceof Symbol) {
                readlocals_Symbol((Symbol) c.parts[0], vars, symbolarray,
                        c.parts, 0);
            }
            for (int i = 0; i < c.parts.length; i++) {
                if (c.parts[i] instanceof Ilist) {
                    symbolarray = readlocals(vars, symbolarray,
                            ((Ilist) c.parts[i]).list, 0);
                }
            }
        }
        return symbolarray;
    }

    /**
     * Parameters are checked before extra locals, so a parameter's slot wins when both hold the
     * same name. On a match ilist[i] is replaced and true is returned.
     */
    static boolean readlocals_Symbol(Symbol sym, Symbol[] vars,
            Symbol[] symbolarray, Object[] ilist, int i) {
        int p;
        if ((p = position(sym, vars)) >= 0) {
            ilist[i] = new LocalRef(p, sym);
            return true;
        }
        if ((p = position(sym, symbolarray)) >= 0) {
            ilist[i] = new LocalRef(p + vars.length, sym);
            return true;
        }
        return false;
    }

    /**
     * Matches by identity and returns the first index found, or -1 when absent. With duplicates
     * the earliest occurrence wins.
     */
    static int position(Symbol sym, Symbol[] syms) {
        for (int i = 0; i < syms.length; i++) {
            if (syms[i] == sym) {
                return i;
            }
        }
        return -1;
    }

}
