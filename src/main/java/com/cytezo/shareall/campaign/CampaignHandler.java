package com.cytezo.shareall.campaign;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cytezo.shareall.campaign.response.AdsIcon;
import com.cytezo.shareall.campaign.response.CampaignResponse;
import com.cytezo.shareall.fmanager.appsbackup.AppPreference;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads the campaign reply, a CampaignResponse in JSON, from the campaign address kept in
 * AppPreference (none by default). Its icons feed the dashboard's campaign slots. With no address,
 * no reply or a reply that does not parse, the icon list stays empty. The callback runs on the UI
 * thread once loading has ended either way.
 */
public class CampaignHandler {
    private static final int TIMEOUT = 10000;
    private Context mContext;
    private ArrayList<AdsIcon> iconAdsList = new ArrayList<>();

    public CampaignHandler(Context context) {
        this.mContext = context;
    }

    /**
     * The container is left as it is: the icons go to the slots that the callback fills.
     */
    public void loadCampaigns(ViewGroup container, ICampaignLoad callback) {
        loadCampaigns(callback);
    }

    public void loadCampaigns(ICampaignLoad callback) {
        new LoadCampaign(callback).execute(AppPreference.getInstance(mContext).getCampaignUrl());
    }

    /**
     * Never null; empty until a reply with icons has loaded.
     */
    public ArrayList<AdsIcon> loadIconAdsList() {
        return iconAdsList;
    }

    private class LoadCampaign extends AsyncTask<String, Void, CampaignResponse> {
        private final ICampaignLoad callback;

        LoadCampaign(ICampaignLoad callback) {
            this.callback = callback;
        }

        @Override
        protected CampaignResponse doInBackground(String... urls) {
            if (TextUtils.isEmpty(urls[0]))
                return null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                try {
                    return new Gson().fromJson(reader, CampaignResponse.class);
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(CampaignResponse response) {
            if (response != null && response.icons != null)
                iconAdsList = new ArrayList<>(response.icons);
            callback.onCampaignLoad();
        }
    }
}
