#!/bin/bash
# Sets up the stand-in dispatch server (the real one can't be had here): npm packages, a CA with a TLS
# certificate for api.example and city.example, and a Java trust store (password changeit) holding the CA.
set -e
cd "$(dirname "$0")"
npm ci --no-audit --no-fund
mkdir -p certs
cd certs
if [ ! -f truststore.p12 ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=Stand-in dispatch CA" -keyout ca.key -out ca.crt \
		-addext basicConstraints=critical,CA:TRUE -addext keyUsage=critical,keyCertSign,cRLSign
	openssl req -newkey rsa:2048 -nodes -subj "/CN=api.example" -keyout server.key -out server.csr
	printf 'subjectAltName=DNS:api.example,DNS:city.example,DNS:localhost,IP:127.0.0.1\nextendedKeyUsage=serverAuth\n' > ext.cnf
	openssl x509 -req -in server.csr -CA ca.crt -CAkey ca.key -CAcreateserial -days 3650 -extfile ext.cnf -out server.crt
	keytool -importcert -noprompt -alias standin-ca -file ca.crt -keystore truststore.p12 -storetype PKCS12 -storepass changeit
fi
