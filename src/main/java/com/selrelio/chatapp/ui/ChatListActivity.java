package com.selrelio.chatapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrelio.chatapp.Constants;
import com.selrelio.chatapp.R;
import com.selrelio.chatapp.events.onMessageReceived;
import com.selrelio.chatapp.helper.Utils;
import com.selrelio.chatapp.realm.ChatMessage;
import com.selrelio.chatapp.realm.Contact;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The stored contacts, the one with the newest message first, each with its last message. A tap
 * opens the chat; the menu opens the own profile.
 */
public class ChatListActivity extends AppCompatActivity {

    private Realm realm;
    private final List<Row> rows = new ArrayList<>();
    private ContactAdapter adapter;
    private TextView empty;

    /**
     * What a row shows, read out of Realm so the list does not depend on live objects.
     */
    private static class Row {
        String jid;
        String userId;
        String name;
        String photo;
        String lastMessage;
        String time;
        long lastMessageTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.chat_list);
        }
        realm = Realm.getDefaultInstance();

        empty = (TextView) findViewById(R.id.chat_list_empty);
        RecyclerView list = (RecyclerView) findViewById(R.id.chat_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactAdapter();
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadContacts();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        if (realm != null && !realm.isClosed())
            realm.close();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceived(onMessageReceived received) {
        loadContacts();
    }

    private void loadContacts() {
        rows.clear();
        RealmResults<Contact> contacts = realm.where(Contact.class).findAll();
        for (Contact c : contacts) {
            Row row = new Row();
            row.jid = c.realmGet$jid();
            row.userId = c.realmGet$user_id();
            row.name = c.realmGet$name() != null && c.realmGet$name().length() > 0 ? c.realmGet$name() : Utils.getUsername(row.jid);
            row.photo = c.realmGet$profile_photo();
            row.lastMessageTime = c.realmGet$lastMessageTime();
            row.lastMessage = "";
            row.time = "";
            if (c.realmGet$chatMessages() != null && c.realmGet$chatMessages().size() > 0) {
                ChatMessage last = c.realmGet$chatMessages().get(c.realmGet$chatMessages().size() - 1);
                row.time = last.getFormattedTime();
                if (last.realmGet$type() == Constants.Type.IMAGE.getType()) {
                    row.lastMessage = getString(R.string.chat_photo);
                } else if (last.realmGet$type() == Constants.Type.LOCATION.getType()) {
                    row.lastMessage = getString(R.string.chat_location);
                } else {
                    row.lastMessage = last.realmGet$message();
                }
            }
            rows.add(row);
        }
        Collections.sort(rows, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                return Long.compare(b.lastMessageTime, a.lastMessageTime);
            }
        });
        adapter.notifyDataSetChanged();
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_my_profile) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra("me", true);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Row row = rows.get(position);
            holder.name.setText(row.name);
            holder.lastMessage.setText(row.lastMessage);
            holder.time.setText(row.time);
            holder.photo.setImageDrawable(photoOf(row));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatListActivity.this, ChatActivity.class);
                    intent.putExtra("EXTRA_CONTACT_JID", row.jid);
                    intent.putExtra(Constants.BUNDLE_FROM_USER_ID, row.userId);
                    startActivity(intent);
                }
            });
        }

        /**
         * The contact's photo in a circle, or a coloured circle with the name's initial.
         */
        private RoundedBitmapDrawable photoOf(Row row) {
            Bitmap bitmap = null;
            if (row.photo != null && row.photo.length() > 0) {
                byte[] bytes = Base64.decode(row.photo, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            if (bitmap == null) {
                String initial = row.name == null || row.name.length() == 0 ? "?" : row.name.substring(0, 1).toUpperCase();
                bitmap = Utils.generateCircleBitmap(ChatListActivity.this, Utils.getMaterialColor(row.name), 48f, initial, true);
            }
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            drawable.setCircular(true);
            return drawable;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView photo;
            TextView name;
            TextView lastMessage;
            TextView time;

            ViewHolder(View itemView) {
                super(itemView);
                photo = (ImageView) itemView.findViewById(R.id.chat_list_photo);
                name = (TextView) itemView.findViewById(R.id.chat_list_name);
                lastMessage = (TextView) itemView.findViewById(R.id.chat_list_last_message);
                time = (TextView) itemView.findViewById(R.id.chat_list_time);
            }
        }
    }
}
