/*
 * Wraps the contacts provider for three jobs. It turns a contact chosen in the system picker into
 * a name and one number, lists every stored phone number with its display name, and inserts a new
 * local contact from a name and number. All work runs synchronously through the activity's
 * ContentResolver on the calling thread, and every cursor is closed in a finally block. The
 * contacts read and write permissions must already be granted.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取、选择与新增通讯录联系人（需 READ/WRITE_CONTACTS）
 */
public class ContactHelper {

    private final Activity activity;

    public ContactHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 通讯录选择结果（ACTION_PICK Contacts.CONTENT_URI）中的姓名与第一个号码
     */
    public ContactModel getContact(Intent data) {
        Uri uri = data.getData();
        // A result intent without a data URI gives null before any query is made.
        if (uri == null) {
            return null;
        }
        ContactModel model = new ContactModel();
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        String contactId = null;
        try {
            // Only the first row is used: column 0 is the contact id and column 1 the display
            // name, matching the projection order above.
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(0);
                model.name = cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
        // If no contact row could be read, the result is null rather than a model with only some
        // fields filled.
        if (contactId == null) {
            return null;
        }
        // Phone numbers live in the data table, so a second query filters by the id found above.
        // When there are several numbers only the first row returned is kept, and when there are
        // none the model's number stays unset.
        Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);
        if (phones != null) {
            try {
                if (phones.moveToFirst()) {
                    model.number = phones.getString(0);
                }
            } finally {
                phones.close();
            }
        }
        return model;
    }

    /**
     * 所有带号码的联系人（每个号码一条）
     */
    public List<ContactModel> readAll() {
        List<ContactModel> list = new ArrayList<>();
        // Queries phone rows rather than contacts, so a contact with two numbers gives two entries
        // and one with no number gives none. Rows arrive sorted by display name.
        Cursor cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            // A null cursor gives an empty list, so callers never receive null.
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                list.add(new ContactModel(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public boolean saveContact(AddContact contact) {
        // Null input, or input with neither a name nor a number, returns false without touching
        // the provider; either field alone is enough to create a contact.
        if (contact == null || (TextUtils.isEmpty(contact.name) && TextUtils.isEmpty(contact.number))) {
            return false;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The raw contact is inserted first with a null account type and name, which stores it as
        // a local device contact that belongs to no sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        if (!TextUtils.isEmpty(contact.name)) {
            // withValueBackReference with index 0 fills RAW_CONTACT_ID from the result of
            // operation 0, so the raw-contact insert must stay first in the list.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.name)
                    .build());
        }
        if (!TextUtils.isEmpty(contact.number)) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        try {
            // Any exception from the batch, including a missing permission, is printed and
            // reported as false.
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
