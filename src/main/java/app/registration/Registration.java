/*
 * Stores and checks per-product licence state in two hidden files: a tab-separated text file and a
 * binary file holding only the key bytes. Each file also hides a stamp in its modification time.
 * loadRegistration reads both files and reconciles them, and saveRegistration rewrites both,
 * moving any copies found in the home directory into the registration directory. The public entry
 * points run on the event thread, load the state, then either continue through the callback or
 * open MainWindow on the card that matches the status. For evaluation keys, expiry is tracked in
 * ImageStore under a lock on its class.
 */
package app.registration;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Timer;

import javax.swing.JOptionPane;

import uk.co.wingpath.io.SerialConnection;

public class Registration
{
    
    // Fields
    private static Timer timer;
    /**
     * volatile so a write from the event thread is seen by other threads that read the flag.
     */
    static volatile boolean unlocked;
    /**
     * Seconds since the epoch at class load time.
     */
    static int startSeconds;
    /**
     * On Windows these folders under the home directory are tried in this order, and the first one
     * that exists is used.
     */
    private static String dataFolderNames[];
    private static boolean assertionsDisabled = !Registration.class.desiredAssertionStatus();
    
    static
    {
        DateFormat.getDateTimeInstance();
        
        timer = null;
        unlocked = false;
        startSeconds = (int)(System.currentTimeMillis() / 1000L);
        dataFolderNames = (new String[] {
            "AppData\\Local", "Local Settings\\Application Data", "Application Data"
        });
    }
    
    // Methods
    static void unlock()
    {
        unlocked = true;
    }
    
    private Registration()
    {
    }
    
    private static File homeDir()
    {
        return new File(System.getProperty("user.home"));
    }
    
    private static File registrationDir()
    {
        // Anywhere other than Windows, the home directory itself is the registration directory.
        String s = System.getProperty("os.name");
        File file = new File(System.getProperty("user.home"));
        if(s.indexOf("Windows") != -1)
        {
            String as[];
            int j = (as = dataFolderNames).length;
            for(int i = 0; i < j; i++)
            {
                String s1 = as[i];
                File file2 = new File(file, s1);
                if(file2.exists())
                {
                    file = file2;
                    break;
                }
            }
    
        }
        // A directory that cannot be written to ends the whole JVM with exit code 9, so every
        // caller of this helper can terminate the program.
        if(!file.canWrite())
        {
            JOptionPane.showMessageDialog(null, "Cannot register or check registration.\nYou do not have permission to write to\nthe directory " + file, "Error", 0);
            System.exit(9);
        }
        return file;
    }
    
    private static String registrationFileName(int i, int j)
    {
        // The id is (version - 1) * 50 + product; for example product 3, version 2 gives 53 and
        // ".wingpath53.reg". With products 1..49 and versions 1..9, no two pairs share an id.
        return ".wingpath" + ((j - 1) * 50 + i) + ".reg";
    }
    
    private static String nfaFileName(int i, int j)
    {
        // Derived from the same id: id 53 gives 53 * 309 + 21973 = 38350, so the name is
        // "Nfa38350.dat" on Windows and ".nfa38350" elsewhere.
        int k = ((j - 1) * 50 + i) * 309 + 21973;
        String s = System.getProperty("os.name");
        if(s.indexOf("Windows") != -1)
        {
            return "Nfa" + k + "." + "dat";
        }
        return ".nfa" + k;
    }
    
    private static boolean isStillValid(LicenceState registration)
    {
        // Only status 2 with a key that is not permanent is checked against the stored time data;
        // every other state passes.
        if(registration.status != 2)
        {
            return true;
        }
        if(registration.key.isPermanent())
        {
            return true;
        }
        // The trial length plus one day in seconds; for example, trialDays 30 gives 31 * 86400 =
        // 2678400.
        int i = (registration.key.trialDays + 1) * 24 * 60 * 60;
        try
        {
            synchronized(ImageStore.class)
            {
                ImageStore.loadImage();
                int j = (int)(System.currentTimeMillis() / 1000L);
                // The time used is the later of the stored timestamp and the current clock, and
                // the stored timestamp is only ever moved forward.
                if(ImageStore.timestamp > j)
                {
                    j = ImageStore.timestamp;
                } else
                {
                    ImageStore.timestamp = j;
                }
                // The stored offset is only ever lowered here, never raised, and the updated image
                // is written back before the archive is closed.
                if(i - j < ImageStore.offset)
                {
                    ImageStore.offset = i - j;
                }
                ImageStore.saveImage();
                ImageStore.closeArchive();
            }
            if(ImageStore.offset <= 0)
            {
                return false;
            }
            try
            {
                // IllegalStateException is thrown when the JVM is already shutting down; it is
                // ignored, and the check still passes.
                Runtime.getRuntime().addShutdownHook(new Thread(new TimeSyncTask()));
            }
            catch(IllegalStateException illegalstateexception) { }
        }
        catch(Exception exception)
        {
            return false;
        }
        return true;
    }
    
    static synchronized LicenceState loadRegistration(int i, int j, boolean flag)
    {
        // Out-of-range arguments throw IllegalArgumentException before any file is touched.
        checkProductArgs(i, j);
        LicenceState registration = readRegistrationFile(i, j);
        LicenceState registration1 = readNfaFile(i, j);
        // The binary file's state wins if either file has status 1, if exactly one of the two
        // files has status 0, or if the text file has a key that does not equal the binary file's
        // key.
        if(registration.status == 1 || registration1.status == 1 || registration.status == 0 && registration1.status != 0 || registration.status != 0 && registration1.status == 0 || registration.key != null && !registration.key.equals(registration1.key))
        {
            registration.copyFrom(registration1);
        } else
        if(registration.status == 3)
        {
            registration.copyFrom(registration);
        } else
        if(flag && !isStillValid(registration))
        {
            registration.copyFrom(registration);
        }
        // With no key from the text file, extra still comes from the binary file's state.
        if(registration.key == null)
        {
            registration.extra = registration1.extra;
        }
        return registration;
    }
    
    private static String describeError(Throwable throwable)
    {
        String s;
        // The result is the message, or "" if there is none, followed by ": " and the cause's
        // message when there is one, as in "read failed: denied".
        if((s = throwable.getMessage()) == null)
        {
            s = "";
        }
        Throwable cause = throwable.getCause();
        if(cause != null && cause.getMessage() != null)
        {
            s = s + ": " + cause.getMessage();
        }
        return s;
    }
    
    private static synchronized LicenceState readRegistrationFile(int product, int productVersion)
    {
        LicenceState registration = new LicenceState(product, productVersion);
        String s = registrationFileName(product, productVersion);
        File file = registrationDir();
        File file1 = new File(file, s);
        // A file found only in the home directory marks the state fromHome, so it can be moved on
        // the next save.
        if(!file1.exists())
        {
            file = homeDir();
            file1 = new File(file, s);
            registration.fromHome = true;
        }
        if(!file1.exists())
        {
            // When the file is in neither place, the new state is returned exactly as constructed.
            return registration;
        }
        BufferedReader bufferedreader = null;
        try
        {
            long l = file1.lastModified() / 1000L;
            // The modification time in seconds modulo 67 gives the stamp, and the values taken one
            // hour earlier and one hour later let a file whose time has shifted by an hour still
            // match.
            registration.stamp = (int)(l % 67L);
            registration.earlierStamp = (int)(((l - 3600L) % 67L));
            registration.laterStamp = (int)(((l + 3600L) % 67L));
            bufferedreader = new BufferedReader(new FileReader(file1));
            String s1;
            while((s1 = bufferedreader.readLine()) != null) 
            {
                // Blank lines and lines starting with '#' are skipped.
                if(!s1.equals("") && s1.charAt(0) != '#')
                {
                    // Fields are split on each tab so that empty fields are kept: "K\tU\tC" gives
                    // three fields and "\tU\tC" gives an empty key field.
                    int i = 1;
                    for(int k = 0; k < s1.length(); k++)
                    {
                        if(s1.charAt(k) == '\t')
                        {
                            i++;
                        }
                    }
    
                    String as[] = new String[i];
                    int k2 = 0;
                    int l2 = 0;
                    for(int i3 = 0; i3 < s1.length(); i3++)
                    {
                        if(s1.charAt(i3) == '\t')
                        {
                            as[l2++] = s1.substring(k2, i3);
                            k2 = i3 + 1;
                        }
                    }
    
                    as[l2] = s1.substring(k2);
                    // Lines with fewer than three fields are ignored; the first line with three or
                    // more decides the result.
                    if(as.length >= 3)
                    {
                        if(!as[0].equals(""))
                        {
                            registration.key = LicenceKey.parse(as[0]);
                        }
                        registration.user = as[1];
                        registration.company = as[2];
                        // Older three-field lines have no entered names, so the registered names
                        // are used for them.
                        if(as.length >= 5)
                        {
                            registration.enteredUser = as[3];
                            registration.enteredCompany = as[4];
                        } else
                        {
                            registration.enteredUser = registration.user;
                            registration.enteredCompany = registration.company;
                        }
                        if(registration.key == null)
                        {
                            registration.status = 0;
                            return registration;
                        }
                        // The key must match this product and version, carry the CRC-16 of user
                        // plus company, and be well-formed. Its day must also lie within 2 of at
                        // least one of the three stamps, or the state is marked status 1.
                        if(registration.key.product != registration.product || registration.key.version != registration.version || registration.key.checksum != KeyMath.crc16OfText(registration.user + registration.company) || !registration.key.isWellFormed() || Math.abs(registration.key.day - registration.stamp) > 2 && Math.abs(registration.key.day - registration.earlierStamp) > 2 && Math.abs(registration.key.day - registration.laterStamp) > 2)
                        {
                            registration.status = 1;
                            return registration;
                        }
                        registration.activate();
                        // On success the stamp is replaced by the key's day, which is the value
                        // saveRegistration will write back.
                        registration.stamp = registration.key.day;
                        registration.extra = registration.key.extra;
                        return registration;
                    }
                }
            }
        }
        catch(IOException ioexception)
        {
            // Unlike the binary file, a read error here ends the program with exit code 9.
            JOptionPane.showMessageDialog(null, "Cannot read registration file:\n" + describeError(ioexception), "Registration error", 0);
            System.exit(9);
        }
        finally
        {
            try
            {
                if(bufferedreader != null)
                {
                    bufferedreader.close();
                }
            }
            catch(IOException ioexception1) { }
        }
        // The file holds no usable registration line
        registration.status = 1;
        return registration;
    }
    
    private static synchronized LicenceState readNfaFile(int i, int j)
    {
        LicenceState registration = new LicenceState(i, j);
        String s = nfaFileName(i, j);
        File file = registrationDir();
        File file1 = new File(file, s);
        if(!file1.exists())
        {
            file = homeDir();
            file1 = new File(file, s);
            registration.fromHome = true;
        }
        if(!file1.exists())
        {
            return registration;
        }
        FileInputStream fileinputstream = null;
        try
        {
            // The whole key is taken from a single read of at most 100 bytes.
            byte abyte0[] = new byte[100];
            int k;
            if((k = (fileinputstream = new FileInputStream(file1)).read(abyte0)) < 0)
            {
                registration.status = 1;
                return registration;
            }
            // The stamp here is in minutes modulo 67, and the alternatives are 60 minutes either
            // side.
            long l = file1.lastModified() / 60000L;
            registration.stamp = (int)(l % 67L);
            registration.earlierStamp = (int)(((l + 60L) % 67L));
            registration.laterStamp = (int)(((l - 60L) % 67L));
            byte abyte1[] = new byte[k];
            for(int i1 = 0; i1 < k; i1++)
            {
                abyte1[i1] = abyte0[i1];
            }
    
            registration.key = LicenceKey.parse(abyte1);
            // The binary file holds no names, so all four name fields are set to empty strings.
            registration.user = "";
            registration.company = "";
            registration.enteredUser = "";
            registration.enteredCompany = "";
            if(registration.key == null)
            {
                registration.status = 0;
            } else
            if(registration.key.product != registration.product || registration.key.version != registration.version || !registration.key.isWellFormed())
            {
                registration.status = 1;
            } else
            if(registration.key.day != registration.stamp && registration.key.day != registration.earlierStamp && registration.key.day != registration.laterStamp)
            {
                registration.status = 1;
            } else
            {
                registration.activate();
                registration.stamp = registration.key.day;
                registration.extra = registration.key.extra;
            }
        }
        catch(IOException ioexception)
        {
            // A read error marks the state as status 1 and does not stop the program.
            registration.status = 1;
        }
        finally
        {
            try
            {
                if(fileinputstream != null)
                {
                    fileinputstream.close();
                }
            }
            catch(IOException ioexception1) { }
        }
        return registration;
    }
    
    static synchronized void saveRegistration(LicenceState registration)
    {
        // The text file is written before the binary file. Both writes remove any home-directory
        // copy, so the state no longer comes from the home directory.
        writeRegistrationFile(registration);
        writeNfaFile(registration);
        registration.fromHome = false;
    }
    
    private static synchronized void writeNfaFile(LicenceState registration)
    {
        // A key is generated when there is none, because the binary file consists only of the
        // key's bytes.
        if(registration.key == null)
        {
            registration.newKey();
        }
        FileOutputStream fileoutputstream = null;
        try
        {
            String s = nfaFileName(registration.product, registration.version);
            File file = registrationDir();
            File file1 = new File(file, s);
            File file2 = homeDir();
            File file3 = new File(file2, s);
            // The existing modification time is taken from the home copy if present, otherwise
            // from the registration-directory file, and a fixed amount before now is used when
            // neither exists.
            if(!file3.exists())
            {
                file3 = file1;
            }
            long l;
            if(file3.exists())
            {
                l = file3.lastModified();
            } else
            {
                l = System.currentTimeMillis() - 8665980000L;
            }
            // The modification time carries the stamp as minutes modulo 67
            long l1 = l / 4020000L;
            // For example, with l1 = 100 and stamp 5 the minute count is 6705 and l2 = (6705 * 60
            // + 17) * 1000 = 402317000; readNfaFile then gets 402317000 / 60000 = 6705, and 6705 %
            // 67 = 5.
            long l2 = ((l1 * 67L + registration.stamp) * 60L + 17L) * 1000L;
            if(!file1.equals(file3))
            {
                file3.delete();
            }
            if(file1.exists())
            {
                // The hidden flag is cleared before the file is reopened for writing and set again
                // afterwards.
                SerialConnection.setHidden(file1.getPath(), false);
            }
            (fileoutputstream = new FileOutputStream(file1)).write(registration.key.toBytes());
            fileoutputstream.close();
            // The time is set only after the stream is closed, since writing to the file would
            // change it again.
            file1.setLastModified(l2);
            SerialConnection.setHidden(file1.getPath(), true);
        }
        catch(IOException ioexception)
        {
            // Write failures on the binary file are silently ignored, unlike those on the text
            // file.
            return;
        }
        finally
        {
            try
            {
                if(fileoutputstream != null)
                {
                    fileoutputstream.close();
                }
            }
            catch(IOException ioexception1) { }
        }
    }
    
    private static synchronized void writeRegistrationFile(LicenceState registration)
    {
        try
        {
            String s = registrationFileName(registration.product, registration.version);
            File file = registrationDir();
            File file1 = new File(file, s);
            File file2 = homeDir();
            File file3 = new File(file2, s);
            if(!file1.equals(file3))
            {
                file3.delete();
            }
            if(file1.exists())
            {
                SerialConnection.setHidden(file1.getPath(), false);
            }
            PrintWriter printwriter = new PrintWriter(new FileOutputStream(file1));
            // One line of five tab-separated fields: key text (empty when there is no key), user,
            // company, entered user and entered company.
            printwriter.println((registration.key == null ? "" : registration.key.toText()) + "\t" + registration.user + "\t" + registration.company + "\t" + registration.enteredUser + "\t" + registration.enteredCompany);
            printwriter.close();
            // The modification time carries the stamp as seconds modulo 67
            long l;
            // The time is rounded down to a multiple of 67 seconds and the stamp is added in
            // seconds. For example, 1000000 ms becomes 938000 + 5 * 1000 = 943000 for stamp 5, and
            // the reader gets 943 % 67 = 5.
            long l1 = (l = file1.lastModified()) - l % 67000L;
            file1.setLastModified(l1 + (long)(registration.stamp * 1000));
            SerialConnection.setHidden(file1.getPath(), true);
        }
        catch(IOException ioexception)
        {
            JOptionPane.showMessageDialog(null, "Cannot write registration file:\n" + describeError(ioexception), "Registration error", 0);
            System.exit(9);
        }
    }
    
    private static LicenceState findFullRegistrationBefore(int product, int productVersion)
    {
        // Versions are checked from productVersion - 1 down to 1, and the newest one with status 4
        // is returned; version 3 tries 2, then 1. Passing false skips the expiry check for these
        // older versions.
        for(int i = productVersion - 1; i > 0; i--)
        {
            LicenceState registration;
            if((registration = loadRegistration(product, i, false)).status == 4)
            {
                return registration;
            }
        }
    
        return null;
    }
    
    private static void checkProductArgs(int product, int productVersion)
    {
        // The bounds keep product below the multiplier of 50 used in the file-name ids.
        if(product <= 0 || product >= 50)
        {
            throw new IllegalArgumentException("product " + product + " out of range 1.." + 49);
        }
        if(productVersion <= 0 || productVersion >= 10)
        {
            throw new IllegalArgumentException("productVersion " + productVersion + " out of range 1.." + 9);
        } else
        {
            return;
        }
    }
    
    public static void verifyAndShow(int product, int productVersion, String productionName, ContinuationHandler callback)
    {
        checkProductArgs(product, productVersion);
        // Called off the event thread, the method reposts itself through ShowMessageTask and
        // returns at once, so the callback always runs later on the event thread.
        if(!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new ShowMessageTask(product, productVersion, productionName, callback));
            return;
        }
        if(!assertionsDisabled && !EventQueue.isDispatchThread())
        {
            throw new AssertionError();
        }
        try
        {
            synchronized(ImageStore.class)
            {
                // The ImageStore archive is opened before any state is loaded, and a missing file
                // ends the program with exit code 9.
                ImageStore.openArchive();
            }
        }
        catch(FileNotFoundException filenotfoundexception)
        {
            JOptionPane.showMessageDialog(null, filenotfoundexception.getMessage(), "File not found", 0);
            System.exit(9);
        }
        // A daemon timer, so it does not keep the JVM alive, runs PeriodicCheckTask every 60
        // seconds after a first delay of 60 seconds.
        timer = new Timer(true);
        timer.schedule(new PeriodicCheckTask(product, productVersion), 60000L, 60000L);
        LicenceState registration = loadRegistration(product, productVersion, true);
        LicenceState registration1 = findFullRegistrationBefore(product, productVersion);
        MainWindow registrationframe = new MainWindow(product, productionName, registration, registration1, callback);
        switch(registration.status)
        {
        case 4: // '\004'
        {
            // A full licence found only in the home directory is saved again so its files move
            // into the registration directory.
            if(registration.fromHome)
            {
                saveRegistration(registration);
            }
            unlocked = true;
            callback.handle(true);
            break;
        }
    
        case 0: // '\0'
        {
            registrationframe.showCard("eval1");
            break;
        }
    
        case 2: // '\002'
        {
            registrationframe.showCard("remind");
            break;
        }
    
        case 3: // '\003'
        case 5: // '\005'
        {
            registrationframe.showCard("full1");
            break;
        }
    
        // Status 1 and any status not listed above end the program with exit code 9.
        case 1: // '\001'
        default:
        {
            System.exit(9);
            break;
        }
        }
    }
    
    public static void enforceRegistration(int product, int productVersion, String productName, ContinuationHandler callback)
    {
        checkProductArgs(product, productVersion);
        if(!EventQueue.isDispatchThread())
        {
            EventQueue.invokeLater(new ShowDialogTask(product, productVersion, productName, callback));
            return;
        }
        if(!assertionsDisabled && !EventQueue.isDispatchThread())
        {
            throw new AssertionError();
        }
        LicenceState registration;
        // A full licence continues with true straight away; status 2 opens the full-licence card,
        // and any other status ends the program.
        if((registration = loadRegistration(product, productVersion, true)).status == 4)
        {
            callback.handle(true);
        } else
        {
            if(registration.status != 2)
            {
                System.exit(9);
            }
            LicenceState registration1 = findFullRegistrationBefore(product, productVersion);
            MainWindow registrationframe = new MainWindow(product, productName, registration, registration1, callback);
            registrationframe.showCard("full1");
        }
    }
    
    public static String[] getRegistrationDetails(int product, int productVersion)
    {
        checkProductArgs(product, productVersion);
        LicenceState registration = loadRegistration(product, productVersion, true);
        LicenceKey licencekey = registration.key;
        // Only status 2 or 4 is accepted; anything else ends the program with exit code 9.
        if(registration.status != 2 && registration.status != 4)
        {
            System.exit(9);
        }
        // Evaluation licences get a sixth line with the expiry, so the array has 6 entries for
        // status 2 and 5 for status 4.
        String as[] = new String[registration.status != 2 ? 5 : 6];
        int i = 0;
        as[i++] = "Registration details:";
        as[i++] = "   Licence type: " + (registration.status != 4 ? "Evaluation" : "Full");
        as[i++] = "   Reference: " + licencekey.reference;
        as[i++] = "   User: " + registration.user;
        as[i++] = "   Company: " + registration.company;
        if(registration.status == 2)
        {
            // More than one remaining day reads, for example, "in 3 days"; one or fewer reads
            // "today".
            as[i++] = "Registration will expire " + (licencekey.daysRemaining() > 1 ? "in " + licencekey.daysRemaining() + " days" : "today");
        }
        if(!assertionsDisabled && i != as.length)
        {
            throw new AssertionError();
        } else
        {
            return as;
        }
    }

    
}
