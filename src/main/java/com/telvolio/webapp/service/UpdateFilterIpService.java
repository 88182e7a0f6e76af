/*
 * Fetches a list of filter IP entries from the configured filterIpUrl, stores it locally and then
 * stops itself. onStartCommand reads the vno extra and passes it to fetchFilterIps, whose thread
 * enqueues an asynchronous Retrofit call. On a usable response, the new vno is saved in
 * preferences under filter_vno, and entries with operator 1 are saved through
 * MainApplication.ipDao. Every outcome ends in stopSelf.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.db.model.IpModel;
import com.telvolio.webapp.modes.IpBean;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.PrefsUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateFilterIpService extends Service {
    public UpdateFilterIpService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String vno = null;
        try {
            // A null intent makes this throw, and the catch stops the service before any request
            // is made.
            vno = intent.getStringExtra("vno");
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return 0;
        }
        fetchFilterIps(vno);
        return 0;
    }

    private void fetchFilterIps(final String vno) {
        new Thread() {
            @Override
            public void run() {
                // The call is enqueued, so this thread ends at once and the callbacks run later on
                // Retrofit's callback executor.
                Call<IpBean> call = MainApplication.getServerAPI().getFilterIps(AppConfig.getInstance(UpdateFilterIpService.this).filterIpUrl, vno);
                call.enqueue(new Callback<IpBean>() {
                    @Override
                    public void onFailure(Call<IpBean> call, Throwable t) {
                        LogUtils.log(t.toString());
                        stopSelf();
                    }

                    @Override
                    public void onResponse(Call<IpBean> call, Response<IpBean> response) {
                        // A missing response, body or datas ends the service without touching
                        // stored data.
                        if(response==null||response.body()==null|| response.body().getDatas()==null){
                            stopSelf();
                            return;
                        }
                        IpBean.IpData data = response.body().getDatas();

                        //存储新的vno至Prefs中
                        if (!TextUtils.isEmpty(data.getVno()) && !data.getList().isEmpty()) {
                            // The vno is stored only when it is non-empty and the list has
                            // entries, so a reply with an empty list keeps the previous
                            // filter_vno.
                            PrefsUtils.put(UpdateFilterIpService.this, "filter_vno", data.getVno());
                        }

                        //列表为空则直接返回
                        if(data.getList().isEmpty()){
                            stopSelf();
                            return;
                        }
                        for (IpBean.Ip ip : data.getList()) {
                            IpModel ipModel = new IpModel();
                            ipModel.setHots(ip.getHots());
                            ipModel.setOperator(ip.getOperator());
                            ipModel.setMatch(ip.getMatch());
                            // Only entries with operator 1 are persisted; the others are built and
                            // then dropped.
                            if (ip.getOperator() == 1) {
                                MainApplication.ipDao.save(ipModel);
                            }
                        }
                        for (IpModel ipModel : MainApplication.ipDao.loadAll()) {
                            ipModel.toString();
                        }
                        stopSelf();
                    }
                });
            }
        }.start();
    }
}
