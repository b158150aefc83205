#!/usr/bin/env python3
"""Stand-in for the church-app platform (the real one can't be reached here).

Serves a small sample church from the files in church/ (URLs in them are written {{base}} and
filled with this server's own address), answers HEAD, creates sessions for the session POST, and
keeps what the app posts (metrics, play tracking, favorites, settings, push token) so that a
GET of the same path serves it back. A sign-in page (/v2/auth/login) and token exchange (/v2/auth/token)
sign the user in; the signed-in user's notes (/v2/notes) are kept and listed. Listens on 127.0.0.1 only.

    python3 stubs/server/server.py [PORT]      (default 8080)
"""
import datetime, hashlib, json, os, re, struct, sys, threading, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

HERE = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'church')
TYPES = {'.json': 'application/json', '.xml': 'text/xml', '.rss': 'application/rss+xml',
         '.html': 'text/html', '.pdf': 'application/pdf'}
sessions = {}        # session id -> guest token
posted = {}          # path -> list of bodies posted there
notes = {}           # note id -> {'user', 'title', 'markdown', 'created', 'updated'}
signins = {}         # sap token issued by the sign-in page -> user name
tokens = {}          # access token -> user name
LOGIN_PAGE = ('<html><body><form method="post" action="/v2/auth/login">'
              '<input name="user"><input name="password" type="password"><button>Sign In</button></form></body></html>')
lock = threading.Lock()
COLOURS = [bytes.fromhex(c) for c in ('1e88e5', '43a047', 'fb8c00', '8e24aa', 'e53935', '00897b', '5e35b1', '6d4c41', '546e7a', 'c0ca33')]


def solid_png(width, height, name):
    """A PNG of the given size in one colour, picked by its name from a few, for every image the app asks for."""
    row = b'\x00' + COLOURS[hashlib.md5(name.encode()).digest()[0] % len(COLOURS)] * width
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
        if status == 401:   # the user must sign in with the church's account to see this
            self.send_header('sap_auth_provider_id', 'grace')
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def resource(self, path):
        """The body and type for a GET of PATH, or None."""
        if path.startswith('/img/'):
            return solid_png(64, 64, path), 'image/png'
        if path.startswith('/v2/setup/') or (path.startswith('/apps/') and path.endswith('/setup')):
            # a sub-app with its own setup (church/container-setup-KEY.json); else the sample church's
            own = 'container-setup-%s.json' % path.split('/')[2 if path.startswith('/apps/') else 3].lower()
            name = own if os.path.isfile(os.path.join(HERE, own)) else 'setup.json'
        elif path.startswith('/v2/'):
            name = path[len('/v2/'):]
        elif path.startswith('/feeds/') or path.startswith('/pages/'):
            name = path.split('/', 2)[2]
        elif path.startswith('/bible/'):   # the older Bible screens' books, chapters, translations and chapter page
            name = 'legacy-bible-%s%s' % (path.split('/')[2], os.path.splitext(path)[1] or '.html')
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
            # {{md5 /PATH}}: the md5 of what a GET of /PATH serves (the hashes the app's local cache checks)
            data = re.sub(rb'\{\{md5 (/[^}]+)\}\}', lambda m: hashlib.md5(self.resource(m.group(1).decode())[0]).hexdigest().encode(), data)
        return data, kind

    def user(self):
        """The signed-in user the request's bearer token stands for, or None."""
        return tokens.get((self.headers.get('Authorization') or '').replace('Bearer ', '', 1))

    def note_json(self, sid):
        """A stored note as the app's note handler reads it."""
        note = notes[sid]
        return {'handler': 'note', 'authProviderId': 'grace', 'contentUrl': self.base() + '/pages/note.html', 'sapid': sid, 'title': note['title'],
                'markdown': note['markdown'], 'updateUrl': '%s/v2/notes/%s' % (self.base(), sid),
                'createdDate': note['created'], 'updatedDate': note['updated']}

    def note_list(self, user):
        """The user's notes list: a row per note, newest first, and the row that creates one."""
        create = {'handler': 'note', 'authProviderId': 'grace', 'command': 'create', 'contentUrl': self.base() + '/pages/note.html',
                  'actions': [{'handler': 'note', 'command': 'create', 'url': self.base() + '/v2/notes'}]}
        rows = [{'title': n['title'] or n['markdown'].split('\n')[0], 'subtitle': n['markdown'], 'date': n['updated'],
                 'sapid': sid, 'actions': [self.note_json(sid)]}
                for sid, n in sorted(notes.items(), key=lambda item: item[1]['updated'], reverse=True) if n['user'] == user]
        return json.dumps({'title': 'My Notes', 'createItem': {'title': 'New Note', 'actions': [create]}, 'items': rows})

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == '/v2/auth/login':
            return self.answer(200, LOGIN_PAGE, 'text/html')
        if url.path == '/v2/auth/done':
            return self.answer(200, '<html><body>Signed in</body></html>', 'text/html')
        if url.path == '/v2/notes':
            with lock:
                user = self.user()
                return self.answer(200, self.note_list(user)) if user else self.answer(401, '')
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
        if path == '/v2/notes' or path.startswith('/v2/notes/'):
            return self.note(path, body)
        if path in ('/v2/auth/login', '/v2/auth/token'):
            return self.sign_in(path, {k: v[0] for k, v in body.get('form', {}).items()})
        found = self.resource(path)
        if found:   # a feed read by POST (the inbox posts its page): its first page, then no more rows
            page = (body.get('items') or {}).get('page', 1) if isinstance(body, dict) else 1
            return self.answer(200, *(found if page == 1 else ('{"items":[]}', 'application/json')))
        with lock:
            posted.setdefault(path, []).append(body)
        self.answer(200, '{}')

    def sign_in(self, path, form):
        """The sign-in page's form issues a sap token (in the redirect the app reads); the app trades it for an
        access token at /v2/auth/token."""
        with lock:
            if path == '/v2/auth/login' and form.get('user') and form.get('password'):
                sap = 'sap-' + uuid.uuid4().hex
                signins[sap] = form['user']
                self.send_response(302)
                self.send_header('Location', '/v2/auth/done?sap_token=' + sap)
                self.send_header('Content-Length', '0')
                return self.end_headers()
            if path == '/v2/auth/token' and form.get('sap_token') in signins:
                access = 'a-' + uuid.uuid4().hex
                tokens[access] = signins[form['sap_token']]
                return self.answer(200, json.dumps({'access_token': access, 'token_type': 'Bearer',
                                                    'sap_token': form['sap_token']}))
        self.answer(401, '{"error":"sign-in failed"}')

    def note(self, path, body):
        """Creates (POST /v2/notes), changes (PATCH) or deletes (DELETE /v2/notes/ID) a note."""
        now = datetime.datetime.now(datetime.timezone.utc).strftime('%Y-%m-%dT%H:%M:%S.%f')[:-3] + 'Z'
        sid = path[len('/v2/notes/'):] if path.startswith('/v2/notes/') else 'n-' + uuid.uuid4().hex[:8]
        with lock:
            user = self.user()
            if not user or (sid in notes and notes[sid]['user'] != user):
                return self.answer(401, '')
            if self.command == 'DELETE':
                notes.pop(sid, None)
                return self.answer(200, '{}')
            if self.command == 'POST':
                notes[sid] = {'user': user, 'title': '', 'markdown': '', 'created': now}
            elif sid not in notes:
                return self.answer(404, '{"error":"no such note"}')
            for key in ('title', 'markdown'):
                if isinstance(body.get(key), str):
                    notes[sid][key] = body[key]
            notes[sid]['updated'] = now
            self.answer(200, json.dumps({'item': self.note_json(sid)}))

    do_PUT = do_PATCH = do_DELETE = do_POST

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.command, self.path))


def serve(port=8080):
    server = ThreadingHTTPServer(('127.0.0.1', port), Platform)
    print('platform stand-in on http://127.0.0.1:%d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    serve(int(sys.argv[1]) if len(sys.argv) > 1 else 8080)
