package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.db.c.IpModel;
import com.telvolio.webapp.modes.IpBean;
import com.telvolio.webapp.utils.LogUtils;
import com.telvolio.webapp.utils.PrefsUtils;

import h.b_2;
import h.d_2;
import h.l;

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
            vno = intent.getStringExtra("vno");
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        fetchFilterIps(vno);
        return 0;
    }

    private void fetchFilterIps(final String vno) {
        new Thread() {
            @Override
            public void run() {
                b_2<IpBean> call = MainApplication.getServerAPI().getFilterIps("https://adblocker.api.example/index.php?g=port&m=unionadvblock&a=get", vno);
                call.a(new d_2<IpBean>() {
                    @Override
                    public void onFailure(b_2<IpBean> call, Throwable t) {
                        LogUtils.log(t.toString());
                        stopSelf();
                    }

                    @Override
                    public void onResponse(b_2<IpBean> call, l<IpBean> response) {
                        if(response==null||response.a()==null|| response.a().getDatas()==null){
                            stopSelf();
                            return;
                        }
                        IpBean.IpData data = response.a().getDatas();

                        //存储新的vno至Prefs中
                        if ("0".equals(vno) && !data.getList().isEmpty()) {
                            PrefsUtils.put(UpdateFilterIpService.this, "filter_vno", data.getVno());
                        }

                        //列表为空则直接返回
                        if(data.getList().isEmpty()){
                            return;
                        }
                        for (IpBean.Ip ip : data.getList()) {
                            IpModel ipModel = new IpModel();
                            ipModel.setHost(ip.getHots());
                            ipModel.setOperator(ip.getOperator());
                            ipModel.setMatch(ip.getMatch());
                            int operator=ip.getOperator();
                            if (operator == 1) {
                                MainApplication.ipDao.save(ipModel);
                            }
                        }
                        for (IpModel ipModel : MainApplication.ipDao.getAll()) {
                            ipModel.toString();
                        }
                        stopSelf();
                    }
                });
            }
        }.start();
    }
}
