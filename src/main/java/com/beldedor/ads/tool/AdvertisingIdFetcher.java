/*
 * Reads the device advertising ID and the limit-ad-tracking flag by binding to the identifier
 * service in the Play services package and calling it directly over Binder. getAdvertisingIdInfo
 * binds with an IdServiceConnection. It then blocks in waitForBinder until onServiceConnected
 * passes the binder through a one-slot queue, wraps that binder in IdServiceProxy for two
 * synchronous transactions, and unbinds in finally. Because the wait blocks, the call must run off
 * the main thread. Every failure, including a refused bind, reaches the caller as an exception
 * rethrown unchecked through sneakyThrow.
 */
package com.beldedor.ads.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdFetcher {

    public static AdInfo getAdvertisingIdInfo(Context context) {
        // Service connection callbacks arrive on the main looper, so blocking that thread in
        // waitForBinder would wait for a callback that could never run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo("com.android.vending", 0);
            } catch (Throwable t) {
            }
            IdServiceConnection connection = new IdServiceConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            try {
                // When bindService returns false, nothing is waited on: control passes through
                // finally and on to the IOException below.
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    IdServiceProxy service = new IdServiceProxy(connection.waitForBinder());
                    // The ID is read first, then the flag, and each is a separate blocking
                    // transaction on the same binder.
                    return new AdInfo(service.getId(), service.isAdTrackingLimited(true));
                }
            } catch (Throwable e) {
            } finally {
                context.unbindService(connection);
            }
            // Reached when the bind was refused or when any step inside the try threw, since that
            // error is swallowed and replaced by this one.
            throw new IOException("Google Play connection failed");
        } catch (Throwable error) {
            // The same throwable, including the IOException above, is rethrown unchanged; it is
            // neither wrapped nor declared.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so any Throwable is thrown as is, and the RuntimeException return
        // type is never produced; it only lets callers write throw sneakyThrow(e) so the compiler
        // sees that the path ends.
        throw (T) thrown;
    }

    /**
     * Immutable result holder; its constructor is package-private, so only code in this package
     * creates one.
     */
    public static final class AdInfo {
        private final String adId;
        private final boolean limitAdTracking;

        AdInfo(String adId, boolean isLatTEnabled) {
            this.adId = adId;
            this.limitAdTracking = isLatTEnabled;
        }

        public String getId() {
            return adId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }

    }

    private static final class IdServiceConnection implements ServiceConnection {
        /**
         * Makes the connection single-use: a second waitForBinder call throws
         * IllegalStateException instead of waiting again.
         */
        boolean started = false;
        /**
         * Capacity one holds the single binder handed from the callback thread to the waiting
         * caller; a second put waits until the first binder has been taken.
         */
        private final LinkedBlockingQueue<IBinder> binderQueue
                = new LinkedBlockingQueue<>(1);

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException localInterruptedException) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        public IBinder waitForBinder() {
            try {
                if (started) {
                    throw new IllegalStateException();
                }
                started = true;
                // take has no timeout, so the caller blocks until onServiceConnected delivers a
                // binder.
                return binderQueue.take();
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }
    }

    /**
     * Client side of the identifier interface, written by hand. Each call writes the interface
     * token, transacts synchronously with flags 0, lets readException rethrow any error reported
     * by the service, and recycles both parcels in finally.
     */
    private static final class IdServiceProxy implements IInterface {
        private IBinder binder;

        public IdServiceProxy(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction code 1 carries no arguments beyond the token, and its reply holds
                // one string.
                binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        public boolean isAdTrackingLimited(boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The boolean goes over the wire as an int, 1 or 0; the reply int is read back the
                // same way, so 1 gives true and 0 gives false.
                data.writeInt((paramBoolean ? 1 : 0));
                binder.transact(2, data, reply, 0);
                reply.readException();
                return 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

        }
    }
}
