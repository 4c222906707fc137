#!/usr/bin/env bash
# Starts / stops the local stand-in servers in .servers/ (gitignored): the backend stand-in (stubs/server/Backend.java:
# 127.0.0.1 ports 80, 443, 9090, 9095) and prosody (stubs/prosody/prosody.cfg.lua, port 5222), with a self-signed
# certificate whose SAN lists every name in stubs/net/hosts. Usage: stubs/servers.sh start|stop|restart
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
DIR="$ROOT/.servers"
PASS=changeit

alive() { [ -f "$DIR/$1.pid" ] && kill -0 "$(cat "$DIR/$1.pid")" 2>/dev/null; }
port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

certs() {
  local san
  san="$(awk '!/^#/ && NF >= 2 && $2 != "localhost" { printf "dns:%s,", $2 }' "$ROOT/stubs/net/hosts")ip:127.0.0.1"
  if [ -f "$DIR/key.pem" ] && [ "$(cat "$DIR/san.txt" 2>/dev/null)" = "$san" ]; then return; fi
  rm -f "$DIR/server.p12" "$DIR/truststore.p12" "$DIR/cert.pem" "$DIR/key.pem"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=chat.ledger-app.example" \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$DIR/server.p12" -storepass $PASS -keypass $PASS >/dev/null 2>&1
  keytool -exportcert -rfc -alias server -keystore "$DIR/server.p12" -storepass $PASS -file "$DIR/cert.pem" >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file "$DIR/cert.pem" -storetype PKCS12 \
    -keystore "$DIR/truststore.p12" -storepass $PASS >/dev/null 2>&1
  openssl pkcs12 -in "$DIR/server.p12" -nocerts -nodes -passin pass:$PASS | openssl pkey -out "$DIR/key.pem"
  echo "$san" > "$DIR/san.txt"
}

start() {
  mkdir -p "$DIR/data"
  certs
  sed "s|@DIR@|$DIR|g" "$ROOT/stubs/prosody/prosody.cfg.lua" > "$DIR/prosody.cfg.lua"
  if ! alive backend; then
    nohup java -Djava.awt.headless=true -Dbackend.data="$ROOT/stubs/server/data.tsv" \
      "$ROOT/stubs/server/Backend.java" "$DIR" > "$DIR/backend.log" 2>&1 &
    echo $! > "$DIR/backend.pid"
  fi
  if ! alive prosody-run; then
    nohup prosody --config "$DIR/prosody.cfg.lua" -F > "$DIR/prosody.out" 2>&1 &
    echo $! > "$DIR/prosody-run.pid"
  fi
  for _ in $(seq 150); do
    if port_open 80 && port_open 443 && port_open 9090 && port_open 9095 && port_open 5222; then
      echo "servers up (backend 80/443/9090/9095, prosody 5222), logs in $DIR"; return 0
    fi
    alive backend || { cat "$DIR/backend.log" >&2; echo "backend did not start" >&2; exit 1; }
    alive prosody-run || { cat "$DIR/prosody.out" >&2; echo "prosody did not start" >&2; exit 1; }
    sleep 0.2
  done
  echo "servers did not answer in time" >&2; exit 1
}

stop() {
  for name in backend prosody-run; do
    if alive $name; then
      kill "$(cat "$DIR/$name.pid")"
      for _ in $(seq 50); do alive $name || break; sleep 0.1; done
    fi
    rm -f "$DIR/$name.pid"
  done
  echo "servers stopped"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  restart) stop; start ;;
  *) echo "usage: $0 start|stop|restart" >&2; exit 2 ;;
esac
