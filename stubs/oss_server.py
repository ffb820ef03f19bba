#!/usr/bin/env python3
"""Stand-in for Aliyun OSS (object storage), reached by the app's OSS SDK through the system
property oss.endpoint=http://127.0.0.1:10380 (path style: /<bucket>/<key>). The app's one call, a PUT
Object signed with OSS's V1 signature, is stored under target/oss/<bucket>/<key>; a PUT whose
signature is not made with the app's key pair gets OSS's XML error."""
import base64, hashlib, hmac, os, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'target', 'oss')
KEYS = {'YOUR_OSS_ACCESS_KEY_ID': 'YOUR_OSS_ACCESS_KEY_SECRET'}  # the app's key pair (FeedbackRequest)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def reply(self, status, code=None, message='', body=b'', headers=()):
        rid = uuid.uuid4().hex.upper()[:24]
        if code:
            body = ('<?xml version="1.0" encoding="UTF-8"?>\n<Error><Code>%s</Code><Message>%s</Message>'
                    '<RequestId>%s</RequestId><HostId>127.0.0.1</HostId></Error>' % (code, message, rid)).encode()
        self.send_response(status)
        self.send_header('x-oss-request-id', rid)
        if code:
            self.send_header('Content-Type', 'application/xml')
        for k, v in headers:
            self.send_header(k, v)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_PUT(self):
        data = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        bucket, _, key = unquote(urlsplit(self.path).path).lstrip('/').partition('/')
        ak, _, signature = self.headers.get('Authorization', '')[len('OSS '):].partition(':')
        oss = sorted((k.lower(), v.strip()) for k, v in self.headers.items() if k.lower().startswith('x-oss-'))
        string_to_sign = '\n'.join([self.command, self.headers.get('Content-MD5', ''), self.headers.get('Content-Type', ''),
                                    self.headers.get('Date', '')]) + '\n' + ''.join('%s:%s\n' % kv for kv in oss) + '/' + bucket + '/' + key
        expected = base64.b64encode(hmac.new(KEYS.get(ak, '').encode(), string_to_sign.encode(), hashlib.sha1).digest()).decode()
        if ak not in KEYS or not hmac.compare_digest(expected, signature):
            return self.reply(403, 'SignatureDoesNotMatch', 'The request signature we calculated does not match the signature you provided.')
        path = os.path.join(ROOT, bucket, key)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(data)
        self.reply(200, headers=[('ETag', '"%s"' % hashlib.md5(data).hexdigest().upper())])


if __name__ == '__main__':
    os.makedirs(ROOT, exist_ok=True)
    with open(os.path.join(ROOT, '..', 'oss_server.pid'), 'w') as f:
        f.write(str(os.getpid()))
    ThreadingHTTPServer(('127.0.0.1', 10380), Handler).serve_forever()
