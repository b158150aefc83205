#!/usr/bin/env python3
"""Stand-in for the church-app platform (the real one can't be reached here).

Serves a small sample church from the files in church/ (URLs in them are written {{base}} and
filled with this server's own address), answers HEAD, creates sessions for the session POST, and
keeps what the app posts (metrics, play tracking, notes, favorites, settings, push token) so that a
GET of the same path serves it back. Listens on 127.0.0.1 only.

    python3 stubs/server/server.py [PORT]      (default 8080)
"""
import json, os, struct, sys, threading, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

HERE = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'church')
TYPES = {'.json': 'application/json', '.xml': 'text/xml', '.rss': 'application/rss+xml',
         '.html': 'text/html', '.pdf': 'application/pdf'}
sessions = {}        # session id -> guest token
posted = {}          # path -> list of bodies posted there
lock = threading.Lock()


def blank_png(width, height):
    """A white PNG of the given size, for every image the app asks for."""
    row = b'\x00' + b'\xff\xff\xff' * width
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height)) + chunk(b'IEND', b''))


class Platform(BaseHTTPRequestHandler):
    def base(self):
        return 'http://%s:%d' % self.server.server_address[:2]

    def answer(self, status, body, kind='application/json'):
        if isinstance(body, str):
            body = body.encode()
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.send_header('Cache-Control', 'no-store')
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def resource(self, path):
        """The body and type for a GET of PATH, or None."""
        if path.startswith('/img/'):
            return blank_png(64, 64), 'image/png'
        if path.startswith('/v2/setup/') or (path.startswith('/apps/') and path.endswith('/setup')):
            name = 'setup.json'
        elif path.startswith('/v2/'):
            name = path[len('/v2/'):]
        elif path.startswith('/feeds/') or path.startswith('/pages/'):
            name = path.split('/', 2)[2]
        else:
            return None
        file = os.path.normpath(os.path.join(HERE, name))
        if not file.startswith(HERE + os.sep) or not os.path.isfile(file):
            return None
        kind = TYPES.get(os.path.splitext(file)[1], 'application/octet-stream')
        with open(file, 'rb') as f:
            data = f.read()
        if kind != 'application/pdf':
            data = data.replace(b'{{base}}', self.base().encode())
        return data, kind

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/v2/push':
            query = parse_qs(url.query)
            with lock:
                posted.setdefault(url.path, []).append({k: v[0] for k, v in query.items()})
            return self.answer(200, '{}')
        found = self.resource(url.path)
        if found:
            return self.answer(200, *found)
        with lock:
            if url.path in posted:
                return self.answer(200, json.dumps(posted[url.path]))
        self.answer(404, '{"error":"not found"}')

    do_HEAD = do_GET

    def read_body(self):
        data = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8', 'replace')
        try:
            return json.loads(data) if data.strip() else {}
        except ValueError:
            return {'form': parse_qs(data)}

    def do_POST(self):
        path = urlparse(self.path).path
        body = self.read_body()
        if path == '/v2/sessions':
            sid, token = 's-' + uuid.uuid4().hex[:12], 'g-' + uuid.uuid4().hex
            with lock:
                sessions[sid] = token
            return self.answer(200, json.dumps({'sessionid': sid, 'guest_token': token}))
        with lock:
            posted.setdefault(path, []).append(body)
        self.answer(200, '{}')

    do_PUT = do_PATCH = do_POST

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.command, self.path))


def serve(port=8080):
    server = ThreadingHTTPServer(('127.0.0.1', port), Platform)
    print('platform stand-in on http://127.0.0.1:%d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    serve(int(sys.argv[1]) if len(sys.argv) > 1 else 8080)
