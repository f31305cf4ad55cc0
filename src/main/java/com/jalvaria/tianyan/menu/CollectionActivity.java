/*
 * Shows the user's collected channels in a list and lets them pin, unpin, delete or open an entry,
 * keeping all state in SharedPreferences. Collected entries are four parallel JSON string arrays
 * (title, message, image URL, channel) plus a count under collectCode. onCreate reads them into
 * arrays, builds the Collection list and hands it to CollectAdapter. Pins are four more arrays of
 * ten slots indexed by list position, and a row counts as pinned when its channel equals the
 * pinned channel at its own index. TopCode counts pins and blocks new ones at three. Changes edit
 * the in-memory arrays first, then clear and rewrite the matching stores, so arrays, stores and
 * list rows must stay aligned by index.
 */
package com.jalvaria.tianyan.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.metaio.cloud.plugin.MetaioCloudPlugin;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.jalvaria.tianyan.R;
import com.jalvaria.tianyan.main.ChannelView;
import com.jalvaria.tianyan.main.NewChannelActivity;
import com.jalvaria.tianyan.main.NewChannelActivity2;
import com.jalvaria.tianyan.main.Utils;
import com.jalvaria.tianyan.model.Collection;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class CollectionActivity extends Activity
{

    /**
     * Built in onCreate with memory and disk caching and EXIF orientation, then passed to every
     * displayImage call in getView.
     */
    private DisplayImageOptions options;
    /**
     * The shared ImageLoader singleton, which loads row images from their URLs.
     */
    private ImageLoader imageLoader;
    private ImageView mfanhui;
    /**
     * Number of collected entries, read from the collectCode store. showDel decrements it and
     * writes it back, so after a delete it can be smaller than the length of the I* arrays.
     */
    private int len = 0;
    
    /**
     * Length of the pinned arrays; pinned slots are addressed by list position, so only rows 0 to
     * 9 have a slot.
     */
    private int len2 = 10;
    private ListView mListView;
    /**
     * Ititle, Imsg, Iurl and Ichannel are parallel: index i of each describes collected entry i
     * and the list row at position i.
     */
    private String[] Ititle;
    private String[] Imsg;
    private String[] Iurl;
    private String[] Ichannel;
    /**
     * Ttitle, Tmsg, Turl and Tchannel are the pinned slots. A slot holds a copy of the row pinned
     * at that position, and an empty or null channel marks a free slot.
     */
    private String[] Ttitle;
    private String[] Tmsg;
    private String[] Turl;
    private String[] Tchannel;
    
    /**
     * Pinned flag per row position, set by getView from the Tchannel comparison and read by the
     * pin button and the delete dialog.
     */
    private boolean check[] = new boolean[10];
    private CollectAdapter mCollectAdapter;
    
    /**
     * Backing list for the adapter. CollectAdapter keeps this same reference, so removals made
     * here show up after notifyDataSetChanged.
     */
    public ArrayList<Collection> collection = new ArrayList<Collection>();
    
    //判断选择置顶还是取消置顶
    private boolean DelTop = false;
    //置顶数量标记
    private int TopCode;
    
    /**
     * Overlay shown when there is nothing collected; init toggles it.
     */
    private  FrameLayout mframe;
    
    /**
     * Fields of the row last tapped, captured by the row click listener and read later by inStart,
     * startChannel and mHandler.
     */
    private String mChannel;
    private String mChannelTitle;
    private String mChannelMsg;
    private String mChannelUrl;
    
    /**
     * Order matters here: the arrays must be loaded before getAdapterData indexes them, and the
     * list must be filled before init and the adapter use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_collection);
        
        // 初始化图片下载管理类
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        imageLoader = ImageLoader.getInstance();
        
        // 获取收藏频道个数
        SharedPreferences ptitle = getSharedPreferences("collectCode", Activity.MODE_PRIVATE);
        // With no stored count len is 0, so the I* arrays come back empty, no rows are built and
        // init shows the empty frame.
        len = ptitle.getInt("collectCode", 0);
        
        // 获取收藏频道
        Ititle = getTitleArray(getApplication(), len);
        Imsg = getMsgArray(getApplication(), len);
        Iurl = getUrlArray(getApplication(), len);
        Ichannel = getChannelArray(getApplication(), len);
        // Pinned arrays are always read with ten slots, whatever the number of collected entries.
        Ttitle = getTitleTop(getApplication(), len2);
        Tmsg = getMsgTop(getApplication(), len2);
        Turl = getUrlTop(getApplication(), len2);
        Tchannel = getChannelTop(getApplication(), len2);
        mfanhui = (ImageView)findViewById(R.id.collect_title_fanhui);
        // The back arrow only finishes this activity; nothing is saved here because every edit is
        // committed as it happens.
        mfanhui.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        mListView = (ListView)findViewById(R.id.collect_list);
        getAdapterData();
        init();
        mCollectAdapter = new CollectAdapter(collection, CollectionActivity.this);
        mListView.setAdapter(mCollectAdapter);
        
        // Runs last so the pinned stores read above are cleaned of one duplicated channel before
        // any pin is toggled.
        RemoveRepeat(Tchannel);
        
    }
    
    //初始化frameLayout
    private void init()
    {
        // Called again after deletes and in onResume, so the overlay follows len as it shrinks to
        // 0.
        mframe = (FrameLayout)findViewById(R.id.collect_fl);
        
        // The empty-state frame appears only when nothing is collected.
        if (Ichannel.length == 0 || Ititle.length == 0 || len == 0)
        {
            mframe.setVisibility(View.VISIBLE);
        }
        else
        {
            mframe.setVisibility(View.GONE);
        }
    }
    
    /**
     * Builds one Collection per index 0 to len-1 from the four I* arrays. Slots the store did not
     * fill hold the empty string the getters filled in.
     */
    private void getAdapterData()
    {
        for (int i = 0; i < len; i++)
        {
            Collection itemCollection = new Collection();
            itemCollection.setTitle(Ititle[i]);
            itemCollection.setMessage(Imsg[i]);
            itemCollection.setImageUrl(Iurl[i]);
            itemCollection.setChannel(Ichannel[i]);
            collection.add(itemCollection);
        }
    }
    
    /**
     * Looks for two slots holding the same channel. Empty slots never count as a pair. When it
     * finds a pair it clears only the higher index in all four pinned arrays, rewrites the four
     * stores and returns. So at most one duplicate is removed per call.
     */
    public void RemoveRepeat(String[] ary)
    {
        // Both loops cover the whole array, so each pair is seen twice; the first hit wins and the
        // method returns at once.
        for (int i = 0; i < ary.length; i++)
        {
            for (int j = 0; j < ary.length; j++)
            {
                if (Utils.iStr(ary[i]) && ary[i].equals(ary[j]) && i != j)
                {
                    // Example: slots 2 and 5 both hold channel 123. At i=2, j=5 the higher index,
                    // 5, is chosen and slot 2 keeps the pin.
                    int a = i > j ? i : j;
                    Ttitle[a] = null;
                    Tmsg[a] = null;
                    Turl[a] = null;
                    Tchannel[a] = null;
                    
                    SharedPreferences ptitle = getSharedPreferences("Top_title", Activity.MODE_PRIVATE);
                    SharedPreferences purl = getSharedPreferences("Top_url", Activity.MODE_PRIVATE);
                    SharedPreferences pchannel =
                            getSharedPreferences("Top_channel", Activity.MODE_PRIVATE);
                    SharedPreferences pmsg = getSharedPreferences("Top_msg", Activity.MODE_PRIVATE);
                    
                    // Each store holds just one key, so clearing it and then saving leaves the
                    // file with only the freshly written array.
                    ptitle.edit().clear().commit();
                    purl.edit().clear().commit();
                    pchannel.edit().clear().commit();
                    pmsg.edit().clear().commit();
                    saveTitleTop(getApplication(), Ttitle);
                    saveMsgTop(getApplication(), Tmsg);
                    saveUrlTop(getApplication(), Turl);
                    saveChannelTop(getApplication(), Tchannel);
                    
                    return;
                }
            }
        }
    }
    
    /**
     * 标题SharedPreferences存储
     * @param context
     * @param StringArray
     */
    private void saveTitleArray(Context context, String[] StringArray)
    {
        // Serializes the array, nulls included, into one JSON array string stored under the same
        // name as the store file. commit writes synchronously, so the next read sees the new
        // value.
        SharedPreferences prefs =
                context.getSharedPreferences("collect_title", Activity.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String b : StringArray)
            jsonArray.put(b);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("collect_title", jsonArray.toString());
        editor.commit();
    }
    
    /**
     * 频道消息SharedPreferences存储
     * @param context
     * @param StringArray
     */
    private void saveMsgArray(Context context, String[] StringArray)
    {
        // Same pattern as saveTitleArray, for the collect_msg store.
        SharedPreferences prefs =
                context.getSharedPreferences("collect_msg", Activity.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String b : StringArray)
            jsonArray.put(b);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("collect_msg", jsonArray.toString());
        editor.commit();
    }
    
    /**
     * url地址SharedPreferences存储
     * @param context
     * @param StringArray
     */
    private void saveUrlArray(Context context, String[] StringArray)
    {
        // Same pattern as saveTitleArray, for the collect_url store.
        SharedPreferences prefs =
                context.getSharedPreferences("collect_url", Activity.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String b : StringArray)
            jsonArray.put(b);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("collect_url", jsonArray.toString());
        editor.commit();
    }
    
    /**
     * 频道号SharedPreferences存储
     * @param context
     * @param StringArray
     */
    private void saveChannelArray(Context context, String[] StringArray)
    {
        // Same pattern as saveTitleArray, for the collect_channel store.
        SharedPreferences prefs =
                context.getSharedPreferences("collect_channel", Activity.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String b : StringArray)
            jsonArray.put(b);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("collect_channel", jsonArray.toString());
        editor.commit();
    }
    
    /**
     * 获取频道标题
     * @param context
     * @param arrayLength
     * @return
     */
    private String[] getTitleArray(Context context, int arrayLength)
    {
        // Returns an array of exactly arrayLength, pre-filled with empty strings and then
        // overwritten in order by the stored JSON entries. Missing or unparsable data leaves all
        // slots empty.
        SharedPreferences prefs =
                context.getSharedPreferences("collect_title", Activity.MODE_PRIVATE);
        String[] resArray = new String[arrayLength];
        Arrays.fill(resArray, "");
        try
        {
            JSONArray jsonArray =
                    new JSONArray(prefs.getString("collect_title", "[]"));
            // If the store holds more entries than arrayLength, writing past the end throws; the
            // catch below then returns the array with its first arrayLength entries. Example: 4
            // stored, arrayLength 3, entries 0 to 2 are kept.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                resArray[i] = jsonArray.getString(i);
            }
            return resArray;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resArray;
    }
    
    /**
     * 获取频道消息
     * @param context
     * @param arrayLength
     * @return
     */
    private String[] getMsgArray(Context context, int arrayLength)
    {
        // Same reading pattern as getTitleArray, for the collect_msg store.
        SharedPreferences prefs =
                context.getSharedPreferences("collect_msg", Activity.MODE_PRIVATE);
        String[] resArray = new String[arrayLength];
        Arrays.fill(resArray, "");
        try
        {
            JSONArray jsonArray = new JSONArray(prefs.getString("collect_msg", "[]"));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                resArray[i] = jsonArray.getString(i);
            }
            return resArray;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resArray;
    }
    
    /**
     * 获取频道图片url
     * @param context
     * @param arrayLength
     * @return
     */
    private String[] getUrlArray(Context context, int arrayLength)
    {
        // Same reading pattern as getTitleArray, for the collect_url store.
        SharedPreferences prefs =
                context.getSharedPreferences("collect_url", Activity.MODE_PRIVATE);
        String[] resArray = new String[arrayLength];
        Arrays.fill(resArray, "");
        try
        {
            JSONArray jsonArray = new JSONArray(prefs.getString("collect_url", "[]"));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                resArray[i] = jsonArray.getString(i);
            }
            return resArray;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resArray;
    }
    
    /**
     * 获取频道
     * @param context
     * @param arrayLength
     * @return
     */
    private String[] getChannelArray(Context context, int arrayLength)
    {
        // Same reading pattern as getTitleArray, for the collect_channel store; getAdapterData and
        // init depend on its length matching len.
        SharedPreferences prefs =
                context.getSharedPreferences("collect_channel", Activity.MODE_PRIVATE);
        String[] resArray = new String[arrayLength];
        Arrays.fill(resArray, "");
        try
        {
            JSONArray jsonArray =
                    new JSONArray(prefs.getString("collect_channel", "[]"));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                resArray[i] = jsonArray.getString(i);
            }
            return resArray;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resArray;
    }
    
    /**
     * Removes the collected entry at position by clearing its slot and moving later entries down
     * one. It then commits the lower count, rewrites the four stores, drops the list row and
     * refreshes. The arrays keep their length, so a cleared slot is left at the end.
     */
    public void showDel(int position)
    {
        // Deleting the last entry needs no shifting: clearing its slot is enough.
        if (position == len - 1)
        {
            Ititle[position] = null;
            Imsg[position] = null;
            Iurl[position] = null;
            Ichannel[position] = "";
        }
        else if (len >= 2)
        {
            Ititle[position] = null;
            Imsg[position] = null;
            Iurl[position] = null;
            Ichannel[position] = "";
            // Swapping adjacent slots carries the cleared entry to the end. Example: len 4,
            // position 1, [A,B,C,D] becomes [A,-,C,D], then [A,C,-,D], then [A,C,D,-].
            for (int i = position; i < len - 1; i++)
            {
                String a = Ititle[i];
                Ititle[i] = Ititle[i + 1];
                Ititle[i + 1] = a;
                
                String d = Imsg[i];
                Imsg[i] = Imsg[i + 1];
                Imsg[i + 1] = d;
                
                String c = Iurl[i];
                Iurl[i] = Iurl[i + 1];
                Iurl[i + 1] = c;
                
                String b = Ichannel[i];
                Ichannel[i] = Ichannel[i + 1];
                Ichannel[i + 1] = b;
            }
            Ichannel[len - 1] = "";
        }
        else if (len == 1)
        {
            Ititle[position] = null;
            Imsg[position] = null;
            Iurl[position] = null;
            Ichannel[position] = "";
        }
        // The persisted count drops by one, so the next getTitleArray call with this len reads
        // only the remaining entries and leaves the trailing cleared slot out.
        len--;
        
        SharedPreferences collectionCode1 = getSharedPreferences("collectCode", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editorCode1 = collectionCode1.edit();
        editorCode1.putInt("collectCode", len);
        editorCode1.commit();
        
        // 数组重新刷入
        SharedPreferences ptitle = getSharedPreferences("collect_title", Activity.MODE_PRIVATE);
        SharedPreferences purl = getSharedPreferences("collect_url", Activity.MODE_PRIVATE);
        SharedPreferences pchannel = getSharedPreferences("collect_channel", Activity.MODE_PRIVATE);
        SharedPreferences pmsg = getSharedPreferences("collect_msg", Activity.MODE_PRIVATE);
        ptitle.edit().clear().commit();
        purl.edit().clear().commit();
        pchannel.edit().clear().commit();
        pmsg.edit().clear().commit();
        saveTitleArray(getApplication(), Ititle);
        saveMsgArray(getApplication(), Imsg);
        saveUrlArray(getApplication(), Iurl);
        saveChannelArray(getApplication(), Ichannel);
        // Must match the array shift above so that list position i still describes array index i.
        collection.remove(position);
        mCollectAdapter.notifyDataSetChanged();
        // Shows the empty-state frame once the last entry is gone.
        init();
    }
    
    /**
     * Frees the pinned slot at position and decrements TopCode. With DelTop false the slot is
     * cleared in place, so other pins keep their positions. With DelTop true the later slots also
     * move down one, mirroring the row shift showDel makes.
     */
    private void CancelTop(int position)
    {
        
        SharedPreferences collectionCode2 = getSharedPreferences("TopCode", Activity.MODE_PRIVATE);
        // The counter is decremented on every call, whether or not the row was pinned; the
        // dialog's unpinned branch adds it back afterwards.
        TopCode = collectionCode2.getInt("TopCode", 0);
        TopCode--;
        SharedPreferences.Editor editorCode2 = collectionCode2.edit();
        editorCode2.putInt("TopCode", TopCode);
        editorCode2.commit();
        
        if (!DelTop)
        {
            Ttitle[position] = null;
            Tmsg[position] = null;
            Turl[position] = null;
            Tchannel[position] = "";
        }
        else if (DelTop)
        {
            Ttitle[position] = null;
            Tmsg[position] = null;
            Turl[position] = null;
            Tchannel[position] = "";
            // Example: position 2 moves the cleared slot step by step to index 9, and slots 3 to 9
            // each move down to 2 to 8.
            for (int i = position; i < 9; i++)
            {
                String a = Ttitle[i];
                Ttitle[i] = Ttitle[i + 1];
                Ttitle[i + 1] = a;
                
                String d = Tmsg[i];
                Tmsg[i] = Tmsg[i + 1];
                Tmsg[i + 1] = d;
                
                String c = Turl[i];
                Turl[i] = Turl[i + 1];
                Turl[i + 1] = c;
                
                String b = Tchannel[i];
                Tchannel[i] = Tchannel[i + 1];
                Tchannel[i + 1] = b;
            }
            // The cleared entry has reached index 9; its channel stays empty.
            Tchannel[9] = "";
            // Reset so the next call, for example from the pin button, clears in place again.
            DelTop = false;
        }
        //数组重新刷入
        SharedPreferences ptitle = getSharedPreferences("Top_title", Activity.MODE_PRIVATE);
        SharedPreferences purl = getSharedPreferences("Top_url", Activity.MODE_PRIVATE);
        SharedPreferences pchannel = getSharedPreferences("Top_channel", Activity.MODE_PRIVATE);
        SharedPreferences pmsg = getSharedPreferences("Top_msg", Activity.MODE_PRIVATE);
        ptitle.edit().clear().commit();
        purl.edit().clear().commit();
        pchannel.edit().clear().commit();
        pmsg.edit().clear().commit();
        saveTitleTop(getApplication(), Ttitle);
        saveMsgTop(getApplication(), Tmsg);
        saveUrlTop(getApplication(), Turl);
        saveChannelTop(getApplication(), Tchannel);
        mCollectAdapter.notifyDataSetChanged();
    }
    
    //自定义AlertDialog弹窗
    private void creatAlertDialog(final int position)
    {
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the default dialog content; the window is sized to 800 by 480.
        myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        myDialog.getWindow().setLayout(800, 480);
        myDialog.getWindow().setContentView(R.layout.alert_dialog_layout);
        // Confirm always runs the shifting form of CancelTop before showDel, so the pinned slots
        // move down together with the collected rows.
        myDialog.getWindow().findViewById(R.id.btn_confir).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (check[position])
                {
                    // The row was pinned: its pin is dropped and TopBool is set to true in the
                    // TopRefresh store.
                    DelTop = true;
                    CancelTop(position);
                    check[position] = false;
                    
                    SharedPreferences TopRefresh =
                            getSharedPreferences("TopRefresh", Activity.MODE_PRIVATE);
                    TopRefresh.edit().clear().commit();
                    SharedPreferences.Editor EditTopRefresh = TopRefresh.edit();
                    EditTopRefresh.putBoolean("TopBool", true);
                    EditTopRefresh.commit();
                }
                else
                {
                    // The row was not pinned, but the pinned slots after it still have to shift.
                    // CancelTop decremented TopCode anyway, so it is incremented back here and the
                    // count stays unchanged.
                    DelTop = true;
                    CancelTop(position);
                    check[position] = false;
                    
                    SharedPreferences collectionCode4 = getSharedPreferences("TopCode", Activity.MODE_PRIVATE);
                    TopCode = collectionCode4.getInt("TopCode", 0);
                    TopCode++;
                    SharedPreferences.Editor editorCode4 = collectionCode4.edit();
                    editorCode4.putInt("TopCode", TopCode);
                    editorCode4.commit();
                }
                // Runs after the pin handling, because it removes the row whose position CancelTop
                // just used.
                showDel(position);
                myDialog.dismiss();
            }
        });
        myDialog.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel only closes the dialog; no array or store has been changed yet.
                myDialog.dismiss();
            }
        });
        
    }
    
    /**
     * Holds the dialog currently open so its button listeners can dismiss it; each
     * creatAlertDialog call replaces it.
     */
    private AlertDialog myDialog = null;
    
    //在listView中自定义Adapter
    public class CollectAdapter extends BaseAdapter
    {
        /**
         * Same list object as the activity's collection field, so getCount follows deletes made in
         * showDel.
         */
        private ArrayList<Collection> collect;
        private Context mContext;
        
        public CollectAdapter(ArrayList<Collection> collect, Context context)
        {
            this.collect = collect;
            mContext = context;
        }
        
        @Override
        public int getCount()
        {
            return collect.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return collect.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the id, so ids change whenever rows shift after a
            // delete.
            return position;
        }
        
        /**
         * Uses the ViewHolder pattern: a new row view is inflated only when there is none to
         * reuse, and its child views are cached in the tag.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView =
                        LayoutInflater.from(mContext).inflate(R.layout.collect_list, null);
                viewHolder.mTitle = (TextView)convertView.findViewById(R.id.collect_list_title);
                viewHolder.mImageView = (ImageView)convertView.findViewById(R.id.collect_list_img);
                viewHolder.mImageTop = (ImageView)convertView.findViewById(R.id.collect_list_top);
                viewHolder.mImageDel = (ImageView)convertView.findViewById(R.id.collect_list_delete);
                viewHolder.mImageCircle = (ImageView)convertView.findViewById(R.id.collect_list_circle);
                viewHolder.mFrame=(ImageView)convertView.findViewById(R.id.collect_frame);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            
            viewHolder.mTitle.setText(collect.get(position).getTitle());
            // The value default_icon selects the bundled icon drawable; any other value is loaded
            // through the ImageLoader.
            if (collect.get(position).getImageUrl().equals("default_icon"))
            {
                
                viewHolder.mImageView.setImageResource(R.drawable.icon);
            }
            else
            {
                imageLoader.displayImage(collect.get(position).getImageUrl(), viewHolder.mImageView,
                        options);
            }
            
            // Any exception in this comparison is caught and logged, and the pin icon and flag
            // then stay as they were.
            try
            {
                // A row is pinned only when its own channel sits in the pinned slot with the same
                // index. Example: row 1 with channel 123 and Tchannel[1] equal to 123 shows top2
                // and sets check[1].
                if ((collect.get(position).getChannel().equals(Tchannel[position])))
                {
                    viewHolder.mImageTop.setImageResource(R.drawable.top2);
                    check[position] = true;
                }
                else
                {
                    viewHolder.mImageTop.setImageResource(R.drawable.top);
                    check[position] = false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            viewHolder.mImageDel.setImageResource(R.drawable.shangchushoucang);
            viewHolder.mImageCircle.setImageResource(R.drawable.circle);
            
            // Listeners are set on every call because recycled views may belong to another
            // position; each captures this call's position.
            viewHolder.mImageDel.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    creatAlertDialog(position);
                }
            });
            
            viewHolder.mImageTop.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Unpinning clears the slot in place, because DelTop is false outside the
                    // delete dialog.
                    if (check[position])
                    {
                        CancelTop(position);
                        check[position] = false;
                    }
                    else
                    {
                        SharedPreferences collectionCode3 = getSharedPreferences("TopCode", Activity.MODE_PRIVATE);
                        TopCode = collectionCode3.getInt("TopCode", 0);
                        // Example: with TopCode 2 the pin goes through and TopCode becomes 3; the
                        // next attempt sees 3, shows the toast and returns before any refresh.
                        if (TopCode >= 3)
                        {
                            Toast.makeText(getApplication(), "超出置顶上限", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else
                        {
                            check[position] = true;
                            // The pinned arrays are reread from storage before this slot is
                            // filled, so the write-back starts from what is stored rather than
                            // from earlier in-memory state.
                            Ttitle = getTitleTop(getApplication(), 10);
                            Tmsg = getMsgTop(getApplication(), 10);
                            Turl = getUrlTop(getApplication(), 10);
                            Tchannel = getChannelTop(getApplication(), 10);
                            Ttitle[position] = collect.get(position).getTitle();
                            Tmsg[position] = collect.get(position).getMessage();
                            Turl[position] = collect.get(position).getImageUrl();
                            Tchannel[position] = collect.get(position).getChannel();
                            SharedPreferences ptitle = getSharedPreferences("Top_title", Activity.MODE_PRIVATE);
                            SharedPreferences purl = getSharedPreferences("Top_url", Activity.MODE_PRIVATE);
                            SharedPreferences pchannel = getSharedPreferences("Top_channel", Activity.MODE_PRIVATE);
                            SharedPreferences pmsg = getSharedPreferences("Top_msg", Activity.MODE_PRIVATE);
                            ptitle.edit().clear().commit();
                            purl.edit().clear().commit();
                            pchannel.edit().clear().commit();
                            pmsg.edit().clear().commit();
                            saveTitleTop(getApplication(), Ttitle);
                            saveMsgTop(getApplication(), Tmsg);
                            saveUrlTop(getApplication(), Turl);
                            saveChannelTop(getApplication(), Tchannel);
                            
                            TopCode++;
                            SharedPreferences.Editor editorCode3 = collectionCode3.edit();
                            editorCode3.putInt("TopCode", TopCode);
                            editorCode3.commit();
                        }
                    }
                    // The refresh rereads Tchannel in getView, which updates the pin icons and
                    // check flags.
                    mCollectAdapter.notifyDataSetChanged();
                    SharedPreferences TopRefresh =
                            getSharedPreferences("TopRefresh", Activity.MODE_PRIVATE);
                    TopRefresh.edit().clear().commit();
                    SharedPreferences.Editor EditTopRefresh = TopRefresh.edit();
                    EditTopRefresh.putBoolean("TopBool", true);
                    EditTopRefresh.commit();
                    // Drops a duplicate that pinning may have created.
                    RemoveRepeat(Tchannel);
                }
            });
            
            // Tapping the row frame opens the channel screen for this row.
            viewHolder.mFrame.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    
                    // Reads from the activity's collection list, which is the same object the
                    // adapter holds.
                    mChannel=collection.get(position).getChannel();
                    mChannelTitle=collection.get(position).getTitle();
                    mChannelMsg=collection.get(position).getMessage();
                    mChannelUrl=collection.get(position).getImageUrl();
                    // Channels starting with "ty" open NewChannelActivity2 with the prefix
                    // removed, and this screen stays open. Other channels open NewChannelActivity,
                    // and this screen finishes.
                    if(mChannel.startsWith("ty")){
                        inStart();
                    }else{
                        Intent intent = new Intent(CollectionActivity.this,NewChannelActivity.class);
                        intent.putExtra(".CHANNELID", mChannel);
                        intent.putExtra(".TITLE", mChannelTitle);
                        intent.putExtra(".MESSAGE", mChannelMsg);
                        intent.putExtra(".URL", mChannelUrl);
                        startActivity(intent);
                        finish();
                    }
                }

            });
            return convertView;
        }
        
    }
    
    /**
     * Caches the child views of one row so getView can skip findViewById when it reuses a view.
     */
    public class ViewHolder
    {
        TextView mTitle = null;
        ImageView mImageView = null;
        ImageView mImageTop = null;
        ImageView mImageDel = null;
        ImageView mImageCircle = null;
        ImageView mFrame=null;
    }
    
    /**
     * Pairs with MobclickAgent.onResume to mark the end of the analytics session for this screen.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Runs after onCreate, so the adapter already exists; refreshing here redraws the rows and the
     * empty-state frame when the screen comes back.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        mCollectAdapter.notifyDataSetChanged();
        init();
    }
    
    /**
     * Same serialization pattern as saveTitleArray, for the Top_title store.
     */
    private void saveTitleTop(Context context, String[] StringArray)
    {
        SharedPreferences prefs =
                context.getSharedPreferences("Top_title", Activity.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String b : StringArray)
            jsonArray.put(b);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Top_title", jsonArray.toString());
        editor.commit();
    }
    
    /**
     * Same serialization pattern as saveTitleArray, for the Top_msg store.
     */
    private void saveMsgTop(Context context, String[] StringArray)
    {
        SharedPreferences prefs =
                context.getSharedPreferences("Top_msg", Activity.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String b : StringArray)
            jsonArray.put(b);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Top_msg", jsonArray.toString());
        editor.commit();
    }
    
    /**
     * Same serialization pattern as saveTitleArray, for the Top_url store.
     */
    private void saveUrlTop(Context context, String[] StringArray)
    {
        SharedPreferences prefs = context.getSharedPreferences("Top_url", Activity.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String b : StringArray)
            jsonArray.put(b);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Top_url", jsonArray.toString());
        editor.commit();
    }
    
    /**
     * Same serialization pattern as saveTitleArray, for the Top_channel store, whose entries
     * getView compares against row channels.
     */
    private void saveChannelTop(Context context, String[] StringArray)
    {
        SharedPreferences prefs =
                context.getSharedPreferences("Top_channel", Activity.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String b : StringArray)
            jsonArray.put(b);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Top_channel", jsonArray.toString());
        editor.commit();
    }
    
    //从SharedPreferences中获取值
    private String[] getTitleTop(Context context, int arrayLength)
    {
        // Same reading pattern as getTitleArray; callers pass 10, so at most ten stored pins are
        // read.
        SharedPreferences prefs =
                context.getSharedPreferences("Top_title", Activity.MODE_PRIVATE);
        String[] resArray = new String[arrayLength];
        Arrays.fill(resArray, "");
        try
        {
            JSONArray jsonArray = new JSONArray(prefs.getString("Top_title", "[]"));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                resArray[i] = jsonArray.getString(i);
            }
            return resArray;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resArray;
    }
    
    //从SharedPreferences中获取值
    private String[] getMsgTop(Context context, int arrayLength)
    {
        // Same reading pattern as getTitleArray, for the Top_msg store.
        SharedPreferences prefs =
                context.getSharedPreferences("Top_msg", Activity.MODE_PRIVATE);
        String[] resArray = new String[arrayLength];
        Arrays.fill(resArray, "");
        try
        {
            JSONArray jsonArray = new JSONArray(prefs.getString("Top_msg", "[]"));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                resArray[i] = jsonArray.getString(i);
            }
            return resArray;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resArray;
    }
    
    //从SharedPreferences中获取值
    private String[] getUrlTop(Context context, int arrayLength)
    {
        // Unlike the other getters, slots not present in storage stay null instead of holding an
        // empty string.
        SharedPreferences prefs = context.getSharedPreferences("Top_url", Activity.MODE_PRIVATE);
        String[] resArray = new String[arrayLength];
        Arrays.fill(resArray, null);
        try
        {
            JSONArray jsonArray = new JSONArray(prefs.getString("Top_url", "[]"));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                resArray[i] = jsonArray.getString(i);
            }
            return resArray;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resArray;
    }
    
    /**
     * Empty strings fill unused slots, so a row whose channel is not empty never matches a free
     * slot in getView.
     */
    private String[] getChannelTop(Context context, int arrayLength)
    {
        SharedPreferences prefs =
                context.getSharedPreferences("Top_channel", Activity.MODE_PRIVATE);
        String[] resArray = new String[arrayLength];
        Arrays.fill(resArray, "");
        try
        {
            JSONArray jsonArray =
                    new JSONArray(prefs.getString("Top_channel", "[]"));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                resArray[i] = jsonArray.getString(i);
            }
            return resArray;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resArray;
    }
    //传入频道号获取顶部详细信息
    private void inStart()
    {
        // The two-character prefix is removed before sending. Example: channel ty123 is sent as
        // 123.
        Intent intent = new Intent(this, NewChannelActivity2.class);
        intent.putExtra(".CHANNELID", mChannel.substring(2));
        intent.putExtra(".TITLE", mChannelTitle);
        intent.putExtra(".MESSAGE", mChannelMsg);
        intent.putExtra(".URL", mChannelUrl);
        startActivity(intent);
    }
    
    /**
     * The channelid integer resource picks the channel, and -1 skips the launch.
     */
    private void launchLiveView()
    {
        int myChannelId = getResources().getInteger(R.integer.channelid);
        
        if (myChannelId != -1)
        {
            startChannel(myChannelId, true);
        }
    }
    
    /**
     * The channel extra is mChannel parsed as an integer, so mChannel must hold only digits;
     * channelId and andFinishActivity do not affect the intent.
     */
    public void startChannel(int channelId, boolean andFinishActivity)
    {
        
        Intent intent = new Intent(this, ChannelView.class);
        intent.putExtra(".CHANNELID", Integer.parseInt(mChannel));
        intent.putExtra(".TITLE", mChannelTitle);
        intent.putExtra(".MESSAGE", mChannelMsg);
        intent.putExtra(".URL", mChannelUrl);
        
        startActivity(intent);
        
    }
    /**
     * Initializes the cloud plugin off the main thread and, on result 0, opens the live view.
     */
    private class CloudPluginInitializerTask extends AsyncTask<Integer, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            
        }
        
        /**
         * Runs on a background thread; the returned code is handed to onPostExecute on the main
         * thread.
         */
        @Override
        protected Integer doInBackground(Integer... params)
        {
            return MetaioCloudPlugin.initialize(this, getApplicationContext());
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        }
        
        /**
         * Zero means success; any other code goes to Utils to show the matching error.
         */
        @Override
        protected void onPostExecute(Integer result)
        {
            if (result.intValue() == 0)
            {
                launchLiveView();
            }
            else
            {
                Utils.showErrorForCloudPluginResult(result, CollectionActivity.this);
            }
        }
    }
    /**
     * Value that msg.what must equal for mHandler to act; it keeps its default of 0 because
     * nothing in this class assigns it.
     */
    private int message;
    
    /**
     * Opens the captured channel when a matching message arrives and mChannel passes
     * Utils.isNumeric, which keeps Integer.parseInt from throwing.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        // Overriding dispatchMessage rather than handleMessage sends every message, including
        // posted Runnables, through this check alone.
        @Override
        public void dispatchMessage(Message msg)
        {
            if (message == msg.what)
            {
                if (Utils.isNumeric(mChannel))
                    startChannel(Integer.parseInt(mChannel), false);
            }
        };
    };
    
}
