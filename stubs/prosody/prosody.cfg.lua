-- prosody configuration for the chat (XMPP) server; stubs/servers.sh fills in @DIR@ into .servers/prosody.cfg.lua.
-- The virtual host is the app's R.string.server; in-band registration on, TLS required (as XmppManager requires).
run_as_root = true
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
log = { info = "@DIR@/prosody.log"; error = "*stderr" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "register"; "admin_shell" }
modules_disabled = { "s2s"; "s2s_auth_certs"; "offline" }
allow_registration = true
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "memory"
certificates = "@DIR@"
ssl = { certificate = "@DIR@/cert.pem"; key = "@DIR@/key.pem" }
VirtualHost "chat.ledger-app.example"
