#!/usr/bin/env python3
"""Stand-in for Aliyun OSS (object storage), reached by the app's OSS SDK through the system
property oss.endpoint=http://127.0.0.1:10380 (path style: /<bucket>/<key>). PUT Object is stored
under target/oss/<bucket>/<key>; requests OSS would refuse get OSS's XML error: no or foreign
Authorization, a wrong V1 signature, a skewed Date, a bucket that does not exist, other operations."""
import base64, hashlib, hmac, os, time, uuid
from email.utils import parsedate_to_datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'target', 'oss')
KEYS = {'YOUR_OSS_ACCESS_KEY_ID': 'YOUR_OSS_ACCESS_KEY_SECRET'}  # the app's key pair (FeedbackRequest)
BUCKETS = ['feedback']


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
        url = urlsplit(self.path)
        bucket, _, key = unquote(url.path).lstrip('/').partition('/')
        auth = self.headers.get('Authorization', '')
        if not auth.startswith('OSS ') or ':' not in auth:
            return self.reply(403, 'AccessDenied', 'AccessDenied')
        ak, _, signature = auth[4:].partition(':')
        if ak not in KEYS:
            return self.reply(403, 'InvalidAccessKeyId', 'The OSS Access Key Id you provided does not exist in our records.')
        oss = sorted((k.lower(), v.strip()) for k, v in self.headers.items() if k.lower().startswith('x-oss-'))
        resource = '/' + bucket + '/' + key if bucket else '/'
        string_to_sign = '\n'.join([self.command, self.headers.get('Content-MD5', ''), self.headers.get('Content-Type', ''),
                                    self.headers.get('Date', '')]) + '\n' + ''.join('%s:%s\n' % kv for kv in oss) + resource
        expected = base64.b64encode(hmac.new(KEYS[ak].encode(), string_to_sign.encode(), hashlib.sha1).digest()).decode()
        if not hmac.compare_digest(expected, signature):
            return self.reply(403, 'SignatureDoesNotMatch', 'The request signature we calculated does not match the signature you provided.')
        try:
            skew = abs(time.time() - parsedate_to_datetime(self.headers.get('Date', '')).timestamp())
        except (TypeError, ValueError):
            skew = 1e9
        if skew > 900:
            return self.reply(403, 'RequestTimeTooSkewed', 'The difference between the request time and the current time is too large.')
        if bucket not in BUCKETS:
            return self.reply(404, 'NoSuchBucket', 'The specified bucket does not exist.')
        if not key or url.query or key.startswith('/') or '..' in key.split('/'):
            return self.reply(400 if key else 405, 'InvalidObjectName' if key else 'MethodNotAllowed', 'The operation is not supported.')
        path = os.path.join(ROOT, bucket, key)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'wb') as f:
            f.write(data)
        self.reply(200, headers=[('ETag', '"%s"' % hashlib.md5(data).hexdigest().upper())])

    def do_GET(self):
        self.reply(405, 'MethodNotAllowed', 'The specified method is not allowed against this resource.')

    do_POST = do_DELETE = do_GET


if __name__ == '__main__':
    for b in BUCKETS:
        os.makedirs(os.path.join(ROOT, b), exist_ok=True)
    with open(os.path.join(ROOT, '..', 'oss_server.pid'), 'w') as f:
        f.write(str(os.getpid()))
    ThreadingHTTPServer(('127.0.0.1', 10380), Handler).serve_forever()
