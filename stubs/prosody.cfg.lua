-- The chat server's configuration: Debian's prosody, for the host the app's XMPP code names
-- (XmppManager.XMPP_HOST), with in-band registration. stubs/run fills in @DIR@.
run_as_root = true
daemonize = false
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/prosody-data"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster", "saslauth", "disco", "register", "ping", "legacyauth" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
log = { warn = "@DIR@/prosody.log" }
VirtualHost "im.chat-service.example"
