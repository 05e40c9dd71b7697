/*
 * Defines a Binder IPC contract with six calls: list the app ids that have purchases, get or set
 * the purchases of one app id, list the app ids that have items, and get or set the items of one
 * app id. The Proxy runs in the caller's process and writes an interface token and the arguments
 * into a Parcel, then sends it with a transaction code; Stub.onTransact in the serving process
 * checks the token, reads the arguments in the same order, calls the implementation and writes the
 * reply. Proxy and Stub must agree on codes, argument order and reply layout. When a transaction
 * is not handled, the Proxy can fall back to a process-wide default implementation registered
 * through setDefaultImpl.
 */
package com.solsalor.sdk.test.service.billing;

public interface FlexionSdkTestBillingApi extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi
  {
    /**
     * The token each Proxy call writes and each Stub case checks; both sides must use the same
     * string.
     */
    private static final java.lang.String DESCRIPTOR = "com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR so queryLocalInterface in the same process returns
      // it directly.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi interface,
     * generating a proxy if needed.
     */
    public static com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null interface instead of a Proxy.
      if ((obj==null)) {
        return null;
      }
      // Non-null only when the binder lives in this process, in which case calls go straight to
      // the object without any Parcel marshalling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi))) {
        return ((com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi)iin);
      }
      // A binder from another process is wrapped so each call becomes a transact.
      return new com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Standard request for the interface name, answered without checking a token.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_getAppsWithPurchases:
        {
          // Rejects the call when the token written by the caller's writeInterfaceToken does not
          // match DESCRIPTOR.
          data.enforceInterface(DESCRIPTOR);
          java.util.List<java.lang.String> _result = this.getAppsWithPurchases();
          // Written before the result so the Proxy's readException finds no error and then reads
          // the list.
          reply.writeNoException();
          reply.writeStringList(_result);
          return true;
        }
        case TRANSACTION_getPurchases:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.util.List<com.solsalor.sdk.test.service.billing.ParcelablePurchase> _result = this.getPurchases(_arg0);
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
        case TRANSACTION_setPurchases:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.util.List<com.solsalor.sdk.test.service.billing.ParcelablePurchase> _arg1;
          // Rebuilds each element with ParcelablePurchase.CREATOR; a null list written by
          // writeTypedList comes back as null.
          _arg1 = data.createTypedArrayList(com.solsalor.sdk.test.service.billing.ParcelablePurchase.CREATOR);
          this.setPurchases(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getAppsWithItems:
        {
          data.enforceInterface(DESCRIPTOR);
          java.util.List<java.lang.String> _result = this.getAppsWithItems();
          reply.writeNoException();
          reply.writeStringList(_result);
          return true;
        }
        case TRANSACTION_setItems:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.util.List<com.solsalor.sdk.test.service.billing.ParcelableItem> _arg1;
          // Same element rebuilding as for purchases, using ParcelableItem.CREATOR.
          _arg1 = data.createTypedArrayList(com.solsalor.sdk.test.service.billing.ParcelableItem.CREATOR);
          this.setItems(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getItems:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.util.List<com.solsalor.sdk.test.service.billing.ParcelableItem> _result = this.getItems(_arg0);
          reply.writeNoException();
          reply.writeTypedList(_result);
          return true;
        }
      }
      // Codes not listed here fall to Binder's own handling, which returns false for codes it does
      // not know, letting the Proxy use its default implementation.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi
    {
      /**
       * The binder that every transact call from this Proxy goes to.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public java.util.List<java.lang.String> getAppsWithPurchases() throws android.os.RemoteException
      {
        // Parcels come from a shared pool and are returned by recycle in the finally block, even
        // when transact or readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<java.lang.String> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 makes a two-way call that waits for the reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAppsWithPurchases, _data, _reply, 0);
          // A false status means the remote side did not handle the code; the call is then served
          // locally by the default implementation, if one was set.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getAppsWithPurchases();
          }
          // Rethrows an exception the serving side wrote into the reply; otherwise the result list
          // follows.
          _reply.readException();
          _result = _reply.createStringArrayList();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.util.List<com.solsalor.sdk.test.service.billing.ParcelablePurchase> getPurchases(java.lang.String appId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<com.solsalor.sdk.test.service.billing.ParcelablePurchase> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Arguments are written after the token in the order the Stub case reads them: appId
          // here.
          _data.writeString(appId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPurchases, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getPurchases(appId);
          }
          _reply.readException();
          _result = _reply.createTypedArrayList(com.solsalor.sdk.test.service.billing.ParcelablePurchase.CREATOR);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setPurchases(java.lang.String appId, java.util.List<com.solsalor.sdk.test.service.billing.ParcelablePurchase> purchases) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(appId);
          // The list goes after appId, matching the createTypedArrayList read in the Stub.
          _data.writeTypedList(purchases);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setPurchases, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setPurchases(appId, purchases);
            return;
          }
          // No result to read; this only surfaces a remote exception.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.util.List<java.lang.String> getAppsWithItems() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<java.lang.String> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAppsWithItems, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getAppsWithItems();
          }
          _reply.readException();
          _result = _reply.createStringArrayList();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setItems(java.lang.String appId, java.util.List<com.solsalor.sdk.test.service.billing.ParcelableItem> items) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(appId);
          _data.writeTypedList(items);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setItems, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setItems(appId, items);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.util.List<com.solsalor.sdk.test.service.billing.ParcelableItem> getItems(java.lang.String appId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.util.List<com.solsalor.sdk.test.service.billing.ParcelableItem> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(appId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getItems, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getItems(appId);
          }
          _reply.readException();
          // Uses ParcelableItem.CREATOR to match the writeTypedList in the Stub's getItems case.
          _result = _reply.createTypedArrayList(com.solsalor.sdk.test.service.billing.ParcelableItem.CREATOR);
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Static, so one default implementation is shared by every Proxy in the process.
       */
      public static com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi sDefaultImpl;
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION; changing an offset breaks calls between
     * builds that disagree on it.
     */
    static final int TRANSACTION_getAppsWithPurchases = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getPurchases = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_setPurchases = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getAppsWithItems = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_setItems = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getItems = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    /**
     * Accepts only the first non-null implementation; later calls, and calls with null, return
     * false and change nothing.
     */
    public static boolean setDefaultImpl(com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  /**
   * Each getter returns whatever list the serving implementation produced, so a null result is
   * passed through as null.
   */
  public java.util.List<java.lang.String> getAppsWithPurchases() throws android.os.RemoteException;
  public java.util.List<com.solsalor.sdk.test.service.billing.ParcelablePurchase> getPurchases(java.lang.String appId) throws android.os.RemoteException;
  public void setPurchases(java.lang.String appId, java.util.List<com.solsalor.sdk.test.service.billing.ParcelablePurchase> purchases) throws android.os.RemoteException;
  public java.util.List<java.lang.String> getAppsWithItems() throws android.os.RemoteException;
  public void setItems(java.lang.String appId, java.util.List<com.solsalor.sdk.test.service.billing.ParcelableItem> items) throws android.os.RemoteException;
  public java.util.List<com.solsalor.sdk.test.service.billing.ParcelableItem> getItems(java.lang.String appId) throws android.os.RemoteException;
  /**
   * Do-nothing implementation whose getters return null and whose asBinder returns null; usable as
   * a base for a default implementation.
   */
  public static class Default implements com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi
  {
    @Override public java.util.List<java.lang.String> getAppsWithPurchases() throws android.os.RemoteException
    {
      return null;
    }
    @Override public java.util.List<com.solsalor.sdk.test.service.billing.ParcelablePurchase> getPurchases(java.lang.String appId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public void setPurchases(java.lang.String appId, java.util.List<com.solsalor.sdk.test.service.billing.ParcelablePurchase> purchases) throws android.os.RemoteException
    {
    }
    @Override public java.util.List<java.lang.String> getAppsWithItems() throws android.os.RemoteException
    {
      return null;
    }
    @Override public void setItems(java.lang.String appId, java.util.List<com.solsalor.sdk.test.service.billing.ParcelableItem> items) throws android.os.RemoteException
    {
    }
    @Override public java.util.List<com.solsalor.sdk.test.service.billing.ParcelableItem> getItems(java.lang.String appId) throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
}
