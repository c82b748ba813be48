package com.ralrorix.wandamovie.xmpp;

import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Registration;

public class RegisterTask implements Runnable {
    private final static String TAG = RegisterTask.class.getSimpleName();
    private XmppManager xmppManager;

    public RegisterTask(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
    }

    @Override
    public void run() {
        LogUtil.log(TAG, "RegisterTask is running...");

        Registration registration = new Registration();

        registration.setType(IQ.Type.SET);
        // The IQ is addressed to the connection's service name, so the connection must already be
        // set and connected when this task runs.
        registration.setTo(XmppManager.getConnection().getServiceName());

        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("username", xmppManager.getUsername());
        attributes.put("password", xmppManager.getPassword());
        registration.setAttributes(attributes);

        LogUtil.log(TAG,"username=" + xmppManager.getUsername());


        // Matches only IQ packets with this request's ID, so other traffic on the connection never
        // reaches the listener.
        PacketFilter packetFilter = new AndFilter(new PacketIDFilter(
                registration.getPacketID()), new PacketTypeFilter(
                IQ.class));

        PacketListener packetListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                LogUtil.log(TAG, "packetListener processPacket().....");
                LogUtil.log(TAG, "packet=" + packet.toXML());

                if (packet instanceof IQ) {

                    IQ response = (IQ) packet;
                    if (response.getType() == IQ.Type.RESULT) {
                        PreferenceUtil.getInstance().putString(XmppManager.XMPP_USERNAME, xmppManager.getUsername());
                        LogUtil.log(TAG, "User registered successfully");
                        xmppManager.addTask(new LoginTask(xmppManager));
                    }
                    else if (response.getType() == IQ.Type.ERROR) {
                        // 409 is the XMPP conflict code for a name that already exists. It is not
                        // logged, and no LoginTask is queued here in that case.
                        if (!response.getError().toString().contains("409")) {
                            LogUtil.error(TAG, "Unknown error while registering new user! "+ response.getError().getCondition());
                        }
                    }
                    // runTask is called for every IQ reply type, including types other than RESULT
                    // and ERROR.
                    xmppManager.runTask();
                }
            }
        };

        // The listener is registered before the packet is sent so that a fast reply cannot arrive
        // unheard.
        XmppManager.getConnection().addPacketListener(packetListener, packetFilter);
        XmppManager.getConnection().sendPacket(registration);
    }

}
