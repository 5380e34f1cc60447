#!/bin/bash
# Starts the stub server (server/server.js) once in the background and waits until it listens on 3000 and 443.
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

cd "$(dirname "$0")" || exit 1

# This checkout's server, with this checkout's certificate
if [ -f run/server.pid ] && kill -0 "$(cat run/server.pid)" 2>/dev/null && answers 3000 && answers 443; then
  echo "stub server already running"; exit 0
fi

if [ ! -d server/node_modules ]; then
  if [ -f server/package-lock.json ]; then
    (cd server && npm ci --no-audit --no-fund) || exit 1
  else
    (cd server && npm install --no-audit --no-fund) || exit 1
  fi
fi

mkdir -p run
if [ ! -f run/trust.p12 ]; then
  rm -f run/stub.key run/stub.crt
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout run/stub.key -out run/stub.crt -subj /CN=stub \
    -addext "subjectAltName=DNS:localhost,DNS:api.example,DNS:app.example,DNS:chat-backend.example,DNS:api-server.example,DNS:socket-server.example,DNS:app-help.example,DNS:chat-server.example,DNS:chat-service.example,IP:127.0.0.1" \
    || exit 1
  keytool -importcert -noprompt -alias stub -file run/stub.crt -keystore run/trust.p12 -storetype PKCS12 -storepass changeit || exit 1
fi

nohup node server/server.js >> run/server.log 2>&1 < /dev/null &
echo $! > run/server.pid

for _ in $(seq 1 60); do
  if answers 3000 && answers 443; then echo "stub server running (pid $(cat run/server.pid))"; exit 0; fi
  sleep 0.5
done
echo "stub server did not start; log:" >&2
cat run/server.log >&2
exit 1
