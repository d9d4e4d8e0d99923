-- Config template for Debian's prosody as the app's XMPP server on this machine.
-- stubserver.Prosody fills in @DATA@, @C2S_PORT@, @COMPONENT_PORT@ and @SECRET@ and runs
-- "prosody -F --config <file>" as a child process (loopback only, no TLS, no s2s).

run_as_root = true -- CI and the tests run as root; prosody refuses root otherwise
pidfile = "@DATA@/prosody.pid"
data_path = "@DATA@"
log = { { levels = { min = "warn" }, to = "console" } }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "private"; "vcard"; "offline";
	"register"; "ping"; "time"; "version"; "lastactivity"; "blocklist"; "posix";
}
modules_disabled = { "s2s" }

c2s_ports = { @C2S_PORT@ }
c2s_interfaces = { "127.0.0.1" }
component_ports = { @COMPONENT_PORT@ }
component_interfaces = { "127.0.0.1" }
s2s_ports = {}

c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
certificates = "@DATA@" -- no certificates: plain c2s on loopback

allow_registration = true
registration_whitelist = { "127.0.0.1", "::1" }

VirtualHost "im.example"

Component "broadcast.im.example"
	component_secret = "@SECRET@"

Component "qz.im.example"
	component_secret = "@SECRET@"
