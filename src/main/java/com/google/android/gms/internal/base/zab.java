package com.google.android.gms.internal.base;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base Binder stub that binds itself under the given descriptor and sends incoming calls to
 * dispatchTransaction. That method returns false here, so a transaction is handled only by a
 * subclass that overrides it.
 */
public class zab extends Binder implements IInterface {

  private static zad zac_2;

  public zab(String descriptor) {

    this.attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {

    return this;
  }

  public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    return false;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Codes above the user transaction range go to Binder's own handling first
    if (code > 0xffffff) {

      boolean result = super.onTransact(code, data, reply, flags);

      if (result) {

        return true;
      }
    } else {
      // Throws a SecurityException unless the caller wrote this binder's descriptor first, so only
      // calls meant for this interface reach dispatchTransaction.
      data.enforceInterface(getInterfaceDescriptor());
    }

    // Also reached when Binder's own handling declines a code above the user range, and in that
    // case no interface check has been made.
    return this.dispatchTransaction(code, data, reply, flags);
  }
}
