#!/usr/bin/env python3
"""
A small working replacement for the servers the app talks to, which can't be had here:
- the app's own backend (the api.*.example hosts and api.ralrorix.com): accounts and tokens,
  buzz, comments, people, messages, notifications, gifts, gold coins, the Weibo stream;
- the sign-in services Sina Weibo, Tencent Weibo (QQ) and RenRen (api.weibo.com, open.t.qq.com,
  graph.renren.com, api.renren.com), which are not rebuilt: a plain stand-in that authorizes a
  user by name, issues tokens and answers the calls the app's tasks make with that user.
Everything is held in memory and answered from what was stored. It serves HTTP on port 80 and
HTTPS on 443 (the hosts reach it through the JVM's hosts file, stubs/hosts).

    server.py CONFIG_PROPERTIES DATA_JSON CERT_PEM KEY_PEM
"""
import base64
import email.parser
import email.policy
import hashlib
import json
import math
import ssl
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlencode, urlparse

LOCK = threading.RLock()
CONFIG = {}
DATA = {}


def now():
    return int(time.time())


class Store:
    def __init__(self):
        self.ids = {}
        self.tokens = {}        # app access token -> user id (None: a guest)
        self.users = {}         # id -> account
        self.statuses = {}      # id -> buzz
        self.photos = {}        # id -> {user_id, url}
        self.images = {}        # name -> (content type, bytes)
        self.comments = {}      # id -> comment
        self.follows = set()    # (follower, followed)
        self.blocks = set()     # (blocker, blocked)
        self.favorites = {}     # user id -> [weibo ids]
        self.messages = {}      # id -> message
        self.notifications = {}  # id -> notification
        self.orders = {}        # out_trade_no -> order
        self.feedbacks = []
        self.reports = []
        self.sns_users = {}     # (service, uid) -> sns user
        self.sns_tokens = {}    # (service, token) -> uid
        self.sns_statuses = {}  # id -> status posted to a sign-in service (the Weibo stream)

    def next_id(self, kind):
        self.ids[kind] = self.ids.get(kind, 0) + 1
        return self.ids[kind]


S = Store()


class ApiError(Exception):
    def __init__(self, status, code, message):
        Exception.__init__(self, message)
        self.status, self.code, self.message = status, code, message


def fail(code, message, status=400):
    raise ApiError(status, code, message)


# ---------------------------------------------------------------------------------------------
# helpers

def distance_km(a, b):
    if a.get('lat') is None or b.get('lat') is None:
        return 0
    la1, lo1, la2, lo2 = map(math.radians, (a['lat'], a['lng'], b['lat'], b['lng']))
    h = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return round(6371 * 2 * math.asin(math.sqrt(h)), 2)


def nearness(viewer, u):
    """A sort key, the nearest first; a position not reported yet counts as the farthest."""
    if not viewer or viewer.get('lat') is None or u.get('lat') is None:
        return (1, 0)
    return (0, distance_km(viewer, u))


def image_url(host, name):
    # The app swaps "origin" in an address for "small" or "middle"; every size is the same here.
    return 'http://%s/images/origin/%s' % (host, name)


def store_image(host, data, filename='x.png'):
    ext = '.gif' if filename.lower().endswith('.gif') or data[:3] == b'GIF' else '.png'
    name = uuid.uuid4().hex + ext
    S.images[name] = ('image/gif' if ext == '.gif' else 'image/png', data)
    return image_url(host, name)


def image_size(data):
    """Width and height of a PNG or GIF, from its header; (0, 0) for anything else."""
    if data[:8] == b'\x89PNG\r\n\x1a\n':
        return int.from_bytes(data[16:20], 'big'), int.from_bytes(data[20:24], 'big')
    if data[:3] == b'GIF':
        return int.from_bytes(data[6:8], 'little'), int.from_bytes(data[8:10], 'little')
    return 0, 0


def user_json(u, viewer=None):
    return {
        'id': u['id'], 'account_id': u['account_id'], 'app_id': CONFIG['CLIENT_ID'], 'name': u['name'],
        'email': u.get('email', ''), 'avatar': u.get('avatar', ''), 'gender': u.get('gender', ''),
        'birthday': u.get('birthday', ''), 'introduction': u.get('introduction', ''),
        'job': u.get('job', ''), 'interest': u.get('interest', ''), 'city': u.get('city', ''),
        'distance': distance_km(viewer, u) if viewer else 0, 'points': u['points'],
        'followers_count': len([f for f in S.follows if f[1] == u['id']]),
        'statuses_count': len([s for s in S.statuses.values() if s['user_id'] == u['id']]),
        'gifts_count': len(u['gifts']),
        'is_bind_sina': 'sina' in u['binds'], 'is_bind_qq': 'qq' in u['binds'],
        'is_bind_renren': 'renren' in u['binds'],
    }


def new_user(fields, host):
    uid = S.next_id('user')
    u = {'id': uid, 'account_id': 100000 + uid, 'name': '', 'points': 0, 'gifts': [], 'binds': {},
         'opens': {}, 'raw_opens': {}, 'signed_in': False, 'created_at': now(), 'active_at': now()}
    for key in ('email', 'password', 'name', 'gender', 'birthday', 'introduction', 'job', 'interest', 'city'):
        if fields.get(key):
            u[key] = fields[key]
    set_avatar(u, fields, host)
    S.users[uid] = u
    return u


def set_avatar(u, fields, host):
    if 'avatar_file' in fields:
        u['avatar'] = store_image(host, fields['avatar_file'][1], fields['avatar_file'][0])
    elif fields.get('avatar', '').startswith('http'):
        u['avatar'] = fields['avatar']


def issue_token(u):
    token = uuid.uuid4().hex
    S.tokens[token] = u['id'] if u else None
    return token


def token_user(p, required=True):
    token = p.get('oauth_token')
    if token not in S.tokens:
        fail(10210, 'invalid access token', 401)
    uid = S.tokens[token]
    if uid is None and required:
        fail(10205, 'sign in first', 403)
    u = S.users.get(uid)
    if u:
        u['active_at'] = now()
    return u


def check_client(p, secret=False):
    if p.get('client_id') != CONFIG['CLIENT_ID'] or (secret and p.get('client_secret') != CONFIG['CLIENT_SECRET']):
        fail(10202, 'invalid client', 401)


def other_user(p, key='user_id'):
    try:
        u = S.users.get(int(p.get(key, '')))
    except ValueError:
        u = None
    if not u:
        fail(20101, 'no such user', 404)
    return u


def paged(items, p, default_count=20):
    count = int(p.get('count') or 0) or default_count
    page = max(int(p.get('page') or 1), 1)
    return items[(page - 1) * count:page * count]


def notify(receiver_id, ntype, text, user_id=0, source_id=''):
    nid = S.next_id('notification')
    r = S.users[receiver_id]
    S.notifications[nid] = {
        'id': str(nid), 'app_id': CONFIG['CLIENT_ID'], 'receiver_account_id': str(r['account_id']),
        'receiver_id': str(receiver_id), 'type': str(ntype), 'text': text, 'user_id': str(user_id),
        'source_id': str(source_id), 'source_url': '', 'readed': 'false', 'sended_at': str(now()),
        'readed_at': '', 'fetched': False}


def add_points(u, points, text):
    u['points'] += points
    notify(u['id'], 3, text)


# ---------------------------------------------------------------------------------------------
# the Weibo stream: what was posted to the Sina stand-in

def weibo_json(w):
    sns = S.sns_users[('sina', w['uid'])]
    favs = sum(1 for v in S.favorites.values() if w['id'] in v)
    comments = sum(1 for c in S.comments.values() if c['type'] == '11' and c['source_id'] == str(w['id']))
    return {'id': w['id'], 'text': w['text'], 'original_pic': w.get('pic', ''), 'thumbnail_pic': w.get('pic', ''),
            'original_pic_width': w.get('width', 0), 'original_pic_height': w.get('height', 0),
            'reposts_count': 0, 'comments_count': comments, 'favorites_count': favs, 'created_at': w['created_at'],
            'weibo_user': {'id': sns['uid'], 'screen_name': sns['name'], 'profile_image_url': sns['avatar']}}


def weibo_hot_list():
    items = [weibo_json(w) for w in S.sns_statuses.values()]
    items.sort(key=lambda w: (w['comments_count'] + w['favorites_count'], w['id']), reverse=True)
    return items


def weibo_list(p, items):
    since, max_id = int(p.get('since_id') or 0), int(p.get('max_id') or 0)
    items = [w for w in items if w['id'] > since and (not max_id or w['id'] <= max_id)]
    return paged(items, p)


# ---------------------------------------------------------------------------------------------
# buzz

def buzz_json(b, viewer, depth=0):
    u = S.users[b['user_id']]
    out = {'id': str(b['id']), 'app_id': CONFIG['CLIENT_ID'], 'account_id': str(u['account_id']),
           'user_id': str(u['id']), 'type': b['type'], 'text': b['text'], 'source_id': str(b.get('source_id', '')),
           'source_url': b.get('source_url', ''), 'created_at': str(b['created_at']),
           'reposts_count': str(sum(1 for s in S.statuses.values() if s.get('reposted_id') == b['id'])),
           'comments_count': str(sum(1 for c in S.comments.values() if c['type'] == '1' and c['source_id'] == str(b['id']))),
           'distance': str(distance_km(viewer, u) if viewer else 0), 'user': user_json(u, viewer)}
    if b.get('reposted_id') in S.statuses and depth == 0:
        out['reposted_status'] = buzz_json(S.statuses[b['reposted_id']], viewer, 1)
    if b.get('weibo_id') in S.sns_statuses:
        out['weibo_status'] = weibo_json(S.sns_statuses[b['weibo_id']])
    return out


def add_buzz(u, btype, text, **fields):
    bid = S.next_id('status')
    b = {'id': bid, 'user_id': u['id'], 'type': btype, 'text': text, 'created_at': now()}
    b.update(fields)
    S.statuses[bid] = b
    return b


def buzz_page(p, items, viewer):
    since, max_id = int(p.get('since_id') or 0), int(p.get('max_id') or 0)
    items = [b for b in items if b['id'] > since and (not max_id or b['id'] <= max_id)]
    return {'statuses': [buzz_json(b, viewer) for b in paged(items, p)], 'total_number': len(items)}


def visible_to(viewer):
    blocked = {b for (a, b) in S.blocks if a == viewer['id']} if viewer else set()
    return [b for b in S.statuses.values() if b['user_id'] not in blocked]


# ---------------------------------------------------------------------------------------------
# messages

def message_json(m):
    s, r = S.users[m['sender_id']], S.users[m['receiver_id']]
    out = dict((k, v) for k, v in m.items() if k not in ('fetched', 'deleted_by'))
    out.update({'id': str(m['id']), 'app_id': CONFIG['CLIENT_ID'], 'sender_id': str(s['id']),
                'sender_account_id': str(s['account_id']), 'receiver_id': str(r['id']),
                'receiver_account_id': str(r['account_id']), 'sender': user_json(s), 'receiver': user_json(r)})
    return out


def send_message(sender, receiver, mtype, text, source_id='', source_url=''):
    mid = S.next_id('message')
    m = {'id': mid, 'sender_id': sender['id'], 'receiver_id': receiver['id'], 'type': mtype, 'text': text,
         'source_id': str(source_id), 'source_url': source_url, 'readed': 'false', 'sended_at': str(now()),
         'readed_at': '', 'blocked': 'true' if (receiver['id'], sender['id']) in S.blocks else 'false',
         'fetched': False, 'deleted_by': set()}
    S.messages[mid] = m
    return message_json(m)


# ---------------------------------------------------------------------------------------------
# the app's backend: path -> handler(p, host)

def h_access_token(p, host):
    check_client(p, True)
    grant = p.get('grant_type')
    if grant == 'guest':
        u = None
    elif grant == 'password':
        u = next((x for x in S.users.values() if x.get('email') == p.get('email')), None)
        if not u or u.get('password') != p.get('password'):
            fail(10217, 'wrong e-mail or password')
    elif grant in ('sina_weibo', 'tencent_weibo', 'renren'):
        service = {'sina_weibo': 'sina', 'tencent_weibo': 'qq', 'renren': 'renren'}[grant]
        value = p.get({'sina': 'sina_weibo', 'qq': 'tencent_open_id', 'renren': 'renren_uid'}[service])
        u = next((x for x in S.users.values() if x['opens'].get(service) == value), None)
        if not u or str(u['account_id']) != p.get('account_id'):
            fail(10225, 'no such account')
    else:
        fail(10201, 'unsupported grant type')
    if u:
        u['signed_in'] = True
    return {'access_token': issue_token(u), 'refresh_token': uuid.uuid4().hex, 'expires_in': 30 * 24 * 3600,
            'user_id': str(u['id']) if u else '0', 'account_id': str(u['account_id']) if u else '10000'}


def h_check_email(p, host):
    check_client(p, True)
    return {'email_exists': any(u.get('email') == p.get('email') for u in S.users.values())}


def h_check_account(p, host):
    check_client(p, True)
    kind, value = p.get('type'), p.get('value', '')
    if kind == '0':
        u = next((x for x in S.users.values() if x.get('email') == value), None)
    else:
        service = {'1': 'sina', '2': 'qq', '3': 'renren'}.get(kind)
        u = next((x for x in S.users.values() if x['raw_opens'].get(service) == value), None) \
            if service else None
    if not u:
        return {'is_new_account': True, 'is_new_user': True, 'email': ''}
    return {'is_new_account': False, 'is_new_user': not u['signed_in'], 'email': u.get('email', ''),
            'name': u['name'], 'gender': u.get('gender', ''), 'birthday': u.get('birthday', ''),
            'avatar': u.get('avatar', '')}


def h_sign_up(p, host):
    check_client(p, True)
    if any(u.get('email') == p.get('email') for u in S.users.values()):
        fail(10224, 'e-mail exists')
    u = new_user(p, host)
    return {'account_id': str(u['account_id']), 'user_id': str(u['id']), 'name': u['name']}


def sign_in(service, open_key, raw_key):
    def handler(p, host):
        check_client(p, True)
        value = p.get(open_key)
        u = next((x for x in S.users.values() if x['opens'].get(service) == value), None)
        if not u:
            if p.get('email') and any(x.get('email') == p.get('email') for x in S.users.values()):
                fail(10224, 'e-mail exists')
            u = new_user(p, host)
        u['opens'][service] = value
        u['binds'][service] = value
        # The raw id, which check_account is asked with: Sina sends it beside the modified one,
        # QQ and RenRen only prefix theirs.
        raw = p.get(raw_key) if raw_key else value.split('_', 2)[-1]
        u['raw_opens'][service] = raw
        return {'account_id': str(u['account_id']), 'user_id': str(u['id'])}
    return handler


def h_users_show(p, host):
    check_client(p)
    me = token_user(p, required=False)
    u = other_user(p) if p.get('user_id') else me
    if not u:
        fail(20101, 'no such user', 404)
    return user_json(u, me)


def h_users_update(p, host):
    u = token_user(p)
    for key in ('name', 'city', 'gender', 'birthday', 'introduction', 'job', 'interest'):
        if key in p:
            u[key] = p[key]
    set_avatar(u, p, host)
    return user_json(u)


def h_update_avatar(p, host):
    u = token_user(p)
    photo = S.photos.get(int(p.get('photo_id') or 0))
    if not photo or photo['user_id'] != u['id']:
        fail(20201, 'no such photo', 404)
    u['avatar'] = photo['url']
    return user_json(u)


def h_update_location(p, host):
    u = token_user(p)
    u['lat'], u['lng'] = float(p['lat']), float(p['lng'])
    return {'result': 'ok'}


def h_update_password(p, host):
    u = token_user(p)
    if len(p.get('password', '')) < 6:
        fail(10203, 'password too short')
    u['password'] = p['password']
    return {'result': 'ok'}


def h_bind(p, host):
    u = token_user(p)
    service = {'1': 'sina', '2': 'qq', '3': 'renren'}.get(p.get('type'))
    if not service or not p.get('value'):
        fail(10201, 'bad account')
    first = service not in u['binds']
    u['binds'][service] = p['value']
    if first:
        add_points(u, DATA['points']['bind'], '绑定账号，获得%d金币' % DATA['points']['bind'])
    return {'result': 'ok', 'points': u['points']}


def h_search_users(p, host):
    me = token_user(p, required=False)
    users = [u for u in S.users.values() if not me or u['id'] != me['id']]
    if p.get('keyword'):
        users = [u for u in users if p['keyword'] in u['name']]
    if p.get('gender'):
        users = [u for u in users if u.get('gender') == p['gender']]
    if p.get('period'):
        users = [u for u in users if now() - u['active_at'] <= int(p['period'])]
    users.sort(key=lambda u: nearness(me, u))
    return {'users': [user_json(u, me) for u in paged(users, p)]}


def h_suggestions(p, host):
    me = token_user(p, required=False)
    users = [u for u in S.users.values() if not me or (u['id'] != me['id'] and (me['id'], u['id']) not in S.follows)]
    users.sort(key=lambda u: -len([f for f in S.follows if f[1] == u['id']]))
    return {'users': [user_json(u, me) for u in paged(users, p)]}


def h_followings(p, host):
    me = token_user(p)
    return {'users': [user_json(S.users[b], me) for (a, b) in sorted(S.follows) if a == me['id']]}


def h_followers(p, host):
    me = token_user(p)
    u = other_user(p)
    return {'users': [user_json(S.users[a], me) for (a, b) in sorted(S.follows) if b == u['id']]}


def h_friendship_show(p, host):
    token_user(p, required=False)
    a, b = other_user(p, 'from_user_id'), other_user(p, 'to_user_id')

    def side(x, y):
        return {'id': str(x['id']), 'app_id': CONFIG['CLIENT_ID'], 'account_id': str(x['account_id']),
                'name': x['name'], 'following': (x['id'], y['id']) in S.follows,
                'followed_by': (y['id'], x['id']) in S.follows, 'blocking': (x['id'], y['id']) in S.blocks,
                'blocked_by': (y['id'], x['id']) in S.blocks}
    return {'from_user': side(a, b), 'to_user': side(b, a)}


def h_follow(p, host):
    me = token_user(p)
    u = other_user(p)
    if u['id'] == me['id']:
        fail(20103, 'cannot follow oneself')
    if (me['id'], u['id']) not in S.follows:
        S.follows.add((me['id'], u['id']))
        notify(u['id'], 4, '%s关注了你' % me['name'], me['id'])
    return user_json(u, me)


def h_unfollow(p, host):
    me = token_user(p)
    u = other_user(p)
    S.follows.discard((me['id'], u['id']))
    return user_json(u, me)


def h_blacklists(p, host):
    me = token_user(p)
    return {'users': [user_json(S.users[b], me) for (a, b) in sorted(S.blocks) if a == me['id']]}


def h_block(p, host):
    me = token_user(p)
    u = other_user(p)
    S.blocks.add((me['id'], u['id']))
    S.follows.discard((u['id'], me['id']))
    return {'result': 'ok'}


def h_unblock(p, host):
    me = token_user(p)
    u = other_user(p)
    S.blocks.discard((me['id'], u['id']))
    return {'result': 'ok'}


def h_unblock_all(p, host):
    me = token_user(p)
    S.blocks -= {x for x in S.blocks if x[0] == me['id']}
    return {'result': 'ok'}


def h_public_timeline(p, host):
    me = token_user(p, required=False)
    items = sorted(visible_to(me), key=lambda b: (nearness(me, S.users[b['user_id']]), -b['id']))
    return buzz_page(p, items, me)


def h_followings_timeline(p, host):
    me = token_user(p)
    followed = {b for (a, b) in S.follows if a == me['id']} | {me['id']}
    return buzz_page(p, sorted([b for b in visible_to(me) if b['user_id'] in followed], key=lambda b: -b['id']), me)


def h_user_timeline(p, host):
    me = token_user(p, required=False)
    u = other_user(p)
    items = [b for b in S.statuses.values() if b['user_id'] == u['id'] and (not p.get('type') or str(b['type']) == p['type'])]
    items.sort(key=lambda b: b['id'], reverse=p.get('order') != 'asc')
    return buzz_page(p, items, me)


def h_status_show(p, host):
    me = token_user(p, required=False)
    b = S.statuses.get(int(p.get('id') or 0))
    if not b:
        fail(20301, 'no such status', 404)
    return buzz_json(b, me)


def check_text(text):
    if not text or len(text) > 140:
        fail(20302, 'text empty or over 140 characters')


def h_update(p, host):
    me = token_user(p)
    check_text(p.get('text'))
    return buzz_json(add_buzz(me, 1, p['text']), me)


def h_upload(p, host):
    me = token_user(p)
    if 'photo_file' not in p:
        fail(20303, 'no photo')
    pid = S.next_id('photo')
    S.photos[pid] = {'user_id': me['id'], 'url': store_image(host, p['photo_file'][1], p['photo_file'][0])}
    return buzz_json(add_buzz(me, 4, p.get('text', ''), source_id=pid, source_url=S.photos[pid]['url']), me)


def h_repost(p, host):
    me = token_user(p)
    text = p.get('text', '')
    if p.get('type') == '3':
        # a comment on a Weibo, shared as a Weibo buzz
        c = S.comments.get(int(p.get('source_id') or 0))
        if not c:
            fail(20304, 'no such comment', 404)
        return buzz_json(add_buzz(me, 13, c['text'], weibo_id=int(c['source_id'])), me)
    b = S.statuses.get(int(p.get('source_id') or 0))
    if not b:
        fail(20301, 'no such status', 404)
    if b['type'] == 4:
        return buzz_json(add_buzz(me, 3, text, source_id=b['id'], source_url=b.get('source_url', ''),
                                  reposted_id=b['id']), me)
    return buzz_json(add_buzz(me, 2, text, reposted_id=b['id']), me)


def destroy_own(p, table, code, what):
    """Deletes the caller's own item (a status or a comment) named by the id parameter."""
    me = token_user(p)
    item = table.get(int(p.get('id') or 0))
    if not item or item['user_id'] != me['id']:
        fail(code, 'not your %s' % what, 403)
    del table[item['id']]
    return {'id': str(item['id']), 'result': 'ok'}


def h_destroy(p, host):
    return destroy_own(p, S.statuses, 20305, 'status')


def comment_json(c, viewer):
    return {'id': str(c['id']), 'text': c['text'], 'created_at': str(c['created_at']),
            'user': user_json(S.users[c['user_id']], viewer)}


def h_comments(p, host):
    me = token_user(p, required=False)
    items = sorted([c for c in S.comments.values() if c['type'] == p.get('type') and c['source_id'] == p.get('source_id')],
                   key=lambda c: -c['id'])
    return {'comments': [comment_json(c, me) for c in paged(items, p)]}


def add_comment(me, p, reply_to=None):
    check_text(p.get('text'))
    ctype, source_id = p.get('type'), p.get('source_id', '')
    if ctype == '1':
        b = S.statuses.get(int(source_id or 0))
        if not b:
            fail(20301, 'no such status', 404)
        if b['user_id'] != me['id']:
            notify(b['user_id'], 6 if b['type'] == 4 else 5, '%s评论了你的%s' % (me['name'], '照片' if b['type'] == 4 else '点滴'),
                   me['id'], b['id'])
    elif ctype == '11':
        if int(source_id or 0) not in S.sns_statuses:
            fail(20306, 'no such Weibo', 404)
    else:
        fail(10201, 'bad comment type')
    cid = S.next_id('comment')
    S.comments[cid] = {'id': cid, 'type': ctype, 'source_id': source_id, 'user_id': me['id'], 'text': p['text'],
                       'created_at': now(), 'reply_to': reply_to}
    if reply_to and ctype == '11' and reply_to['user_id'] != me['id']:
        notify(reply_to['user_id'], 13, '%s回复了你的微博评论' % me['name'], me['id'], source_id)
    return comment_json(S.comments[cid], me)


def h_comment_create(p, host):
    return add_comment(token_user(p), p)


def h_comment_reply(p, host):
    c = S.comments.get(int(p.get('comment_id') or 0))
    if not c:
        fail(20304, 'no such comment', 404)
    return add_comment(token_user(p), p, c)


def h_comment_destroy(p, host):
    return destroy_own(p, S.comments, 20307, 'comment')


def h_weibo_statuses(p, host):
    token_user(p, required=False)
    return {'weibo_statuses': weibo_list(p, sorted([weibo_json(w) for w in S.sns_statuses.values()], key=lambda w: -w['id']))}


def h_weibo_count(p, host):
    token_user(p, required=False)
    return {'statuses_count': len([w for w in S.sns_statuses if w > int(p.get('since_id') or 0)])}


def h_weibo_hot(p, host):
    token_user(p, required=False)
    return {'weibo_statuses': paged(weibo_hot_list(), p)}


def h_weibo_hot_count(p, host):
    token_user(p, required=False)
    return {'hot_statuses_count': len([w for w in S.sns_statuses if w > int(p.get('since_id') or 0)])}


def h_weibo_show(p, host):
    token_user(p, required=False)
    w = S.sns_statuses.get(int(p.get('id') or 0))
    if not w:
        fail(20306, 'no such Weibo', 404)
    return weibo_json(w)


def h_is_favorite(p, host):
    me = token_user(p)
    return {'is_favorite': int(p.get('id') or 0) in S.favorites.get(me['id'], [])}


def h_favorites(p, host):
    me = token_user(p)
    ids = [i for i in reversed(S.favorites.get(me['id'], [])) if i in S.sns_statuses]
    return {'weibo_favorites': paged([weibo_json(S.sns_statuses[i]) for i in ids], p)}


def h_create_favorite(p, host):
    me = token_user(p)
    wid = int(p.get('id') or 0)
    if wid not in S.sns_statuses:
        fail(20306, 'no such Weibo', 404)
    favs = S.favorites.setdefault(me['id'], [])
    if wid not in favs:
        favs.append(wid)
    return weibo_json(S.sns_statuses[wid])


def h_destroy_favorite(p, host):
    me = token_user(p)
    favs = S.favorites.get(me['id'], [])
    wid = int(p.get('id') or 0)
    if wid not in favs:
        fail(20308, 'not a favorite', 404)
    favs.remove(wid)
    return {'id': wid, 'result': 'ok'}


def h_verify_share(p, host):
    me = token_user(p)
    uid = me['binds'].get('sina')
    shared = [w for w in S.sns_statuses.values() if w['uid'] == uid and now() - w['created_at'] < 24 * 3600]
    if not shared:
        fail(20401, 'no Weibo shared today')
    if now() - me.get('share_rewarded_at', 0) < 24 * 3600:
        fail(20402, 'already rewarded today')
    me['share_rewarded_at'] = now()
    add_points(me, DATA['points']['share'], '分享微博，获得%d金币' % DATA['points']['share'])
    return {'points': me['points']}


def h_messages_unread(p, host):
    me = token_user(p)
    out = []
    for m in sorted(S.messages.values(), key=lambda m: m['id']):
        if m['receiver_id'] == me['id'] and not m['fetched'] and m['blocked'] == 'false' and me['id'] not in m['deleted_by']:
            m['fetched'] = True
            out.append(message_json(m))
    return {'messages': out}


def h_send_text(p, host):
    me = token_user(p)
    if not p.get('text'):
        fail(20501, 'empty message')
    return send_message(me, other_user(p, 'receiver_id'), '1', p['text'])


def h_send_wink(p, host):
    me = token_user(p)
    return send_message(me, other_user(p, 'receiver_id'), '2', '%s对你喊了一声' % me['name'])


def h_messages_destroy(p, host):
    me = token_user(p)
    other = int(p['with_user_id']) if p.get('with_user_id') else None
    for m in S.messages.values():
        if me['id'] in (m['sender_id'], m['receiver_id']) and (other is None or other in (m['sender_id'], m['receiver_id'])):
            m['deleted_by'].add(me['id'])
    return {'result': 'ok'}


def h_notifications_unread(p, host):
    me = token_user(p)
    out = []
    for n in sorted(S.notifications.values(), key=lambda n: int(n['id'])):
        if n['receiver_id'] == str(me['id']) and not n['fetched']:
            n['fetched'] = True
            out.append(dict((k, v) for k, v in n.items() if k != 'fetched'))
    return {'notifications': out}


def h_notifications_destroy(p, host):
    me = token_user(p)
    mine = [n for n in S.notifications.values() if n['receiver_id'] == str(me['id'])]
    if p.get('id'):
        mine = [n for n in mine if n['id'] == p['id']]
        if not mine:
            fail(20601, 'no such notification', 404)
    for n in mine:
        del S.notifications[int(n['id'])]
    return {'result': 'ok'}


def h_gift_categories(p, host):
    token_user(p, required=False)
    return {'categories': paged(DATA['gift_categories'], p)}


def gift_json(g, host):
    return {'id': g['id'], 'app_id': CONFIG['CLIENT_ID'], 'category_id': g['category_id'], 'name': g['name'],
            'cost': str(g['cost']), 'image_url': 'http://%s/gifts/%s.png' % (host, g['id'])}


def h_gifts(p, host):
    token_user(p, required=False)
    gifts = [g for g in DATA['gifts'] if not p.get('category_id') or g['category_id'] == p['category_id']]
    return {'gifts': [gift_json(g, host) for g in paged(gifts, p)]}


def h_user_gifts(p, host):
    token_user(p, required=False)
    u = other_user(p)
    return {'gifts': [gift_json(next(g for g in DATA['gifts'] if g['id'] == gid), host) for gid in paged(u['gifts'], p, 100)]}


def h_send_gift(p, host):
    me = token_user(p)
    receiver = other_user(p, 'receiver_id')
    gift = next((g for g in DATA['gifts'] if g['id'] == p.get('id')), None)
    if not gift:
        fail(20701, 'no such gift', 404)
    if me['points'] < gift['cost']:
        fail(20702, 'not enough points')
    me['points'] -= gift['cost']
    receiver['gifts'].append(gift['id'])
    url = gift_json(gift, host)['image_url']
    add_buzz(receiver, 7, gift['name'], source_id=gift['id'], source_url=url)
    add_points(receiver, gift['cost'], '%s送你%s，获得%d金币' % (me['name'], gift['name'], gift['cost']))
    return send_message(me, receiver, '3', gift['name'], gift['id'], url)


def h_points(p, host):
    return {'points': str(token_user(p)['points'])}


def h_deposit(p, host):
    me = token_user(p)
    fee = p.get('total_fee')
    if p.get('type') != '1' or fee not in DATA['deposits']:
        fail(20801, 'bad deposit')
    no = uuid.uuid4().hex[:16]
    S.orders[no] = {'user_id': me['id'], 'fee': fee, 'paid': False}
    info = 'partner="%s"&out_trade_no="%s"&subject="%s"&body="%s"&total_fee="%s"' % (
        CONFIG['CLIENT_ID'], no, '金币', '%s金币' % DATA['deposits'][fee], fee)
    # The payment service checks the order's signature; there is no partner key here to make one.
    return {'order_info': info, 'sign': base64.b64encode(hashlib.sha1(info.encode()).digest()).decode()}


def h_deposit_success(p, host):
    me = token_user(p)
    order = S.orders.get(p.get('id'))
    if not order or order['user_id'] != me['id'] or order['paid']:
        fail(20802, 'no such order')
    order['paid'] = True
    add_points(me, DATA['deposits'][order['fee']], '购买%d金币' % DATA['deposits'][order['fee']])
    return {'points': str(me['points'])}


def h_feedback(p, host):
    me = token_user(p, required=False)
    check_text(p.get('text'))
    S.feedbacks.append({'user_id': me['id'] if me else None, 'email': p.get('email', ''), 'text': p['text']})
    return {'id': len(S.feedbacks)}


def h_report(p, host):
    me = token_user(p)
    u = other_user(p, 'to_user_id')
    check_text(p.get('text'))
    S.reports.append({'from': me['id'], 'to': u['id'], 'text': p['text']})
    return {'id': len(S.reports)}


def h_latest_version(p, host):
    v = DATA['app_version']
    return {'app_id': CONFIG['CLIENT_ID'], 'os_type': '1', 'revision': v['revision'],
            'download_url': 'http://%s/download/%s' % (host, v['file']), 'change_logs': v['change_logs'],
            'force_update': '0'}


API = {
    '/oauth2/access_token': h_access_token, '/oauth2/check_email': h_check_email,
    '/oauth2/check_account': h_check_account, '/oauth2/sign_up': h_sign_up,
    '/oauth2/sina_weibo_sign_in': sign_in('sina', 'sina_weibo', 'sina_weibo_uid'),
    '/oauth2/tencent_weibo_sign_in': sign_in('qq', 'tencent_open_id', None),
    '/oauth2/renren_sign_in': sign_in('renren', 'renren_uid', None),
    '/users/show.json': h_users_show, '/users/update.json': h_users_update,
    '/users/update_avatar.json': h_update_avatar, '/users/update_location.json': h_update_location,
    '/account/update_password.json': h_update_password, '/account/bind.json': h_bind,
    '/account/deposit.json': h_deposit, '/account/deposit_success.json': h_deposit_success,
    '/search/users.json': h_search_users, '/suggestions/users.json': h_suggestions,
    '/friendships/followings.json': h_followings, '/friendships/followers.json': h_followers,
    '/friendships/show.json': h_friendship_show, '/friendships/create.json': h_follow,
    '/friendships/destroy.json': h_unfollow,
    '/blacklists.json': h_blacklists, '/blacklists/create.json': h_block, '/blacklists/destroy.json': h_unblock,
    '/blacklists/destroy_all.json': h_unblock_all,
    '/statuses/public_timeline.json': h_public_timeline, '/statuses/followings_timeline.json': h_followings_timeline,
    '/statuses/user_timeline.json': h_user_timeline, '/statuses/show.json': h_status_show,
    '/statuses/update.json': h_update, '/statuses/upload.json': h_upload, '/statuses/repost.json': h_repost,
    '/statuses/destroy.json': h_destroy,
    '/comments.json': h_comments, '/comments/create.json': h_comment_create, '/comments/reply.json': h_comment_reply,
    '/comments/destroy.json': h_comment_destroy,
    '/weibo/statuses.json': h_weibo_statuses, '/weibo/statuses_count.json': h_weibo_count,
    '/weibo/hot_statuses.json': h_weibo_hot, '/weibo/hot_statuses_count.json': h_weibo_hot_count,
    '/weibo/status_show.json': h_weibo_show, '/weibo/is_favorite.json': h_is_favorite,
    '/weibo/favorites.json': h_favorites, '/weibo/create_favorite.json': h_create_favorite,
    '/weibo/destroy_favorite.json': h_destroy_favorite, '/weibo/verify_share.json': h_verify_share,
    '/messages/unread.json': h_messages_unread, '/messages/send_text.json': h_send_text,
    '/messages/send_wink.json': h_send_wink, '/messages/destroy.json': h_messages_destroy,
    '/notifications/unread.json': h_notifications_unread, '/notifications/destroy.json': h_notifications_destroy,
    '/gifts/categories.json': h_gift_categories, '/gifts.json': h_gifts, '/gifts/user_gifts.json': h_user_gifts,
    '/gifts/send.json': h_send_gift, '/counts/points.json': h_points,
    '/feedbacks/create.json': h_feedback, '/reports/create.json': h_report,
    '/app_versions/latest.json': h_latest_version,
}

# Handlers that take the client's key without a token (the rest check it through the token).
for path, handler in list(API.items()):
    if not path.startswith('/oauth2/'):
        API[path] = (lambda h: lambda p, host: (check_client(p), h(p, host))[1])(handler)


# ---------------------------------------------------------------------------------------------
# the sign-in services' stand-in

SERVICES = {'api.weibo.com': 'sina', 'open.t.qq.com': 'qq', 'graph.renren.com': 'renren', 'api.renren.com': 'renren'}


def sns_user(service, login, host):
    key = (service, login)
    if key not in S.sns_users:
        uid = str(1000000 + S.next_id('sns_' + service))
        S.sns_users[key] = S.sns_users[(service, uid)] = {
            'uid': uid, 'name': login, 'gender': 'm' if S.ids['sns_' + service] % 2 else 'f',
            'description': '%s的简介' % login, 'avatar': 'http://%s/avatars/%s.png' % (host, uid)}
    return S.sns_users[key]


def sns_authorize(service, p, host):
    """The authorize page, played through: the named user (login) grants the app a token, and the
    page goes on to the redirect address with it in the fragment."""
    key = {'sina': 'SINA_APP_KEY', 'qq': 'QQ_APP_KEY', 'renren': 'RENREN_APP_KEY'}[service]
    if p.get('client_id') != CONFIG[key] or not p.get('redirect_uri') or not p.get('login'):
        fail(21301, 'bad authorize request')
    user = sns_user(service, p['login'], 'api.weibo.com' if service == 'sina' else host)
    token = uuid.uuid4().hex
    if service == 'renren':
        token = '%s|%s-%s' % (CONFIG['RENREN_APP_ID'], token, user['uid'])
    S.sns_tokens[(service, token)] = user['uid']
    fragment = {'access_token': token, 'expires_in': '86400'}
    if service == 'sina':
        fragment['uid'] = user['uid']
    elif service == 'qq':
        fragment.update({'openid': user['uid'], 'name': user['name']})
    return p['redirect_uri'] + '#' + urlencode(fragment, quote_via=quote)


def sns_token_user(service, token):
    uid = S.sns_tokens.get((service, token))
    if uid is None:
        fail(21327, 'token invalid', 401)
    return S.sns_users[(service, uid)]


def sns_post(service, user, text, pic, host):
    if not text:
        fail(21302, 'empty status')
    sid = S.next_id('sns_status')
    status = {'id': sid, 'service': service, 'uid': user['uid'], 'text': text, 'created_at': now()}
    if pic:
        status['pic'] = store_image(host, pic[1], pic[0])
        status['width'], status['height'] = image_size(pic[1])
    if service == 'sina':
        S.sns_statuses[sid] = status
    return status


def sns_api(service, path, p, host):
    if service == 'sina' and path == '/2/users/show.json':
        u = sns_token_user('sina', p.get('access_token'))
        if p.get('uid') != u['uid']:
            fail(20003, 'user does not exist', 400)
        return {'id': u['uid'], 'screen_name': u['name'], 'name': u['name'], 'gender': u['gender'],
                'avatar_large': u['avatar'], 'description': u['description']}
    if service == 'sina' and path in ('/2/statuses/update.json', '/2/statuses/upload.json'):
        u = sns_token_user('sina', p.get('access_token'))
        s = sns_post('sina', u, p.get('status'), p.get('pic_file'), host)
        return {'id': s['id'], 'text': s['text'], 'created_at': s['created_at']}
    if service == 'qq':
        if p.get('oauth_consumer_key') != CONFIG['QQ_APP_KEY']:
            fail(1, 'bad app key')
        u = sns_token_user('qq', p.get('access_token'))
        if p.get('openid') != u['uid']:
            fail(3, 'openid does not match')
        if path == '/api/user/info':
            return {'ret': 0, 'data': {'openid': u['uid'], 'name': u['name'], 'nick': u['name'],
                                       'head': u['avatar'], 'sex': 1 if u['gender'] == 'm' else 2,
                                       'location': '', 'introduction': u['description'], 'birth_year': None}}
        if path in ('/api/t/add', '/api/t/add_pic'):
            s = sns_post('qq', u, p.get('content'), p.get('pic_file'), host)
            return {'ret': 0, 'data': {'id': str(s['id']), 'time': s['created_at']}}
    if service == 'renren' and path == '/restserver.do':
        signed = ''.join('%s=%s' % (k, p[k]) for k in sorted(p) if k != 'sig' and not k.endswith('_file'))
        if hashlib.md5((signed + CONFIG['RENREN_APP_SECRET']).encode()).hexdigest() != p.get('sig'):
            fail(104, 'bad signature')
        u = sns_token_user('renren', p.get('access_token'))
        if p.get('method') == 'users.getInfo':
            return [{'uid': int(u['uid']), 'name': u['name'], 'headurl': u['avatar'],
                     'sex': 1 if u['gender'] == 'm' else 0, 'birthday': None, 'description': u['description']}]
        if p.get('method') in ('status.set', 'photos.upload'):
            s = sns_post('renren', u, p.get('status') or p.get('caption'), p.get('upload_file'), host)
            return {'result': 1, 'id': s['id']}
    fail(404, 'no such API', 404)


# ---------------------------------------------------------------------------------------------
# HTTP

def avatar_png(seed):
    """A sign-in service user's picture: a square of one colour, made from the user's id."""
    import zlib
    colour = bytes(hashlib.md5(seed.encode()).digest()[:3])
    raw = b''.join(b'\0' + colour * 32 for _ in range(32))

    def chunk(kind, data):
        return len(data).to_bytes(4, 'big') + kind + data + zlib.crc32(kind + data).to_bytes(4, 'big')
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', (32).to_bytes(4, 'big') * 2 + bytes([8, 2, 0, 0, 0]))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def parse_body(handler):
    length = int(handler.headers.get('Content-Length') or 0)
    body = handler.rfile.read(length) if length else b''
    ctype = handler.headers.get('Content-Type', '')
    params = {}
    if ctype.startswith('multipart/form-data'):
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
        for part in msg.iter_parts():
            name = part.get_param('name', header='content-disposition')
            data = part.get_payload(decode=True) or b''
            if part.get_filename():
                params[name + '_file'] = (part.get_filename(), data)
            else:
                params[name] = data.decode(part.get_content_charset() or 'utf-8')
    elif body:
        params.update({k: v[0] for k, v in parse_qs(body.decode('utf-8'), keep_blank_values=True).items()})
    return params


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        sys.stderr.write('[stub] %s %s\n' % (self.headers.get('Host', ''), fmt % args))

    def send(self, status, body, ctype='application/json; charset=utf-8', headers=()):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_request()

    def do_POST(self):
        self.handle_request()

    def handle_request(self):
        url = urlparse(self.path)
        host = self.headers.get('Host', '').split(':')[0]
        p = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        try:
            p.update(parse_body(self))
            with LOCK:
                self.route(host, url.path, p)
        except ApiError as e:
            self.send(e.status, {'error_code': e.code, 'error': e.message, 'request': url.path})
        except (KeyError, ValueError) as e:
            self.send(400, {'error_code': 10201, 'error': 'bad request: %s' % e, 'request': url.path})

    def route(self, host, path, p):
        service = SERVICES.get(host)
        if path.startswith('/images/'):
            name = path.rsplit('/', 1)[-1]
            if name not in S.images:
                fail(404, 'no such image', 404)
            return self.send(200, S.images[name][1], S.images[name][0])
        if path.startswith('/avatars/'):
            return self.send(200, avatar_png(path), 'image/png')
        if path.startswith('/gifts/') and path.endswith('.png'):
            return self.send(200, avatar_png(path), 'image/png')
        if path.startswith('/download/'):
            return self.send(200, ('wandamovie ' + DATA['app_version']['revision']).encode(),
                             'application/vnd.android.package-archive')
        if service and path.endswith('authorize'):
            return self.send(302, b'', 'text/plain', [('Location', sns_authorize(service, p, host))])
        if service:
            return self.send(200, sns_api(service, path, p, host))
        if path not in API:
            fail(10201, 'no such API', 404)
        self.send(200, API[path](p, host))


def main():
    config, data, cert, key = sys.argv[1:5]
    for line in open(config, encoding='utf-8'):
        if '=' in line and not line.startswith('#'):
            k, v = line.strip().split('=', 1)
            CONFIG[k] = v
    DATA.update(json.load(open(data, encoding='utf-8')))
    http = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    https = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    https.socket = context.wrap_socket(https.socket, server_side=True)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    print('stub server ready', flush=True)
    http.serve_forever()


if __name__ == '__main__':
    main()
