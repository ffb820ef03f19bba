#!/usr/bin/env python3
"""Stand-in for the app's download host https://downloads.example (stubs/hosts points the name at
127.0.0.1): serves the files under target/downloads over HTTPS on 127.0.0.1:443, e.g.
/app/version (the newest version name) and /app/release_v<name>.apk. At first start it makes a
self-signed certificate for downloads.example and target/stub-tls/truststore.p12 (the JDK's CAs plus
that certificate; the JVM trusts it through javax.net.ssl.trustStore, password changeit)."""
import os, shutil, ssl, subprocess
from functools import partial
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

TARGET = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'target')
TLS = os.path.join(TARGET, 'stub-tls')
ROOT = os.path.join(TARGET, 'downloads')

if __name__ == '__main__':
    os.makedirs(os.path.join(ROOT, 'app'), exist_ok=True)
    cert, key, store = (os.path.join(TLS, n) for n in ('cert.pem', 'key.pem', 'truststore.p12'))
    if not os.path.exists(store):
        os.makedirs(TLS, exist_ok=True)
        subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650', '-subj', '/CN=downloads.example',
                        '-addext', 'subjectAltName=DNS:downloads.example', '-keyout', key, '-out', cert], check=True, capture_output=True)
        keytool = os.path.realpath(shutil.which('keytool'))
        cacerts = os.path.join(os.path.dirname(keytool), '..', 'lib', 'security', 'cacerts')
        subprocess.run([keytool, '-importkeystore', '-srckeystore', cacerts, '-srcstorepass', 'changeit', '-destkeystore', store + '.tmp',
                        '-deststoretype', 'PKCS12', '-deststorepass', 'changeit'], check=True, capture_output=True)
        subprocess.run([keytool, '-importcert', '-noprompt', '-alias', 'downloads.example', '-file', cert, '-keystore', store + '.tmp',
                        '-storepass', 'changeit'], check=True, capture_output=True)
        os.rename(store + '.tmp', store)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server = ThreadingHTTPServer(('127.0.0.1', 443), partial(SimpleHTTPRequestHandler, directory=ROOT))
    server.daemon_threads = True
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
